/*
 * Turns a parameter-comparison JSON object into a grid for display. getParameterData builds it
 * once as a SparseArray of columns: key -1 holds the row labels and keys 0, 1, … hold one car
 * each, every column mapping row key to text. getHiddenSameRowData then returns a copy without the
 * rows that are equal for every car. categoryList marks heading rows for isCategory, so it is
 * usable only after getParameterData or unparcelling.
 */
package cn.com.nordedor.autoexpert.beans;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseArray;

import cn.com.nordedor.autoexpert.exception.FileUtil;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

public class CarParametersBean extends BaseJsonBean implements Parcelable {
	private JsonObject data;
	private boolean isShowAskPrice;
	private int priceRowKey;// 询价按钮所在行的key

	private List<Integer> categoryList = null;// 储存当前类目的index
	private List<String> modelIdList = null;// 储存要对比的车型的id
	private SparseArray<Object> dataArray = null;// 需要展示的参数数据
	private SparseArray<Object> screeningData = null;// 需要筛选功能后显示的有参数数据
	private SparseArray<Object> screeningHidenData = null; // 需要筛选功能后隐藏的有参数数据

	/**
	 * Reads in the same order writeToParcel writes, so changing one side alone misreads the
	 * parcel. data stays null here, and isShowAskPrice and priceRowKey keep their defaults, false
	 * and 0.
	 */
	private CarParametersBean(Parcel in) {
		categoryList = in.readArrayList(List.class.getClassLoader());
		modelIdList = in.createStringArrayList();
		dataArray = in.readSparseArray(SparseArray.class.getClassLoader());
		screeningData = in.readSparseArray(SparseArray.class.getClassLoader());
		screeningHidenData = in.readSparseArray(SparseArray.class.getClassLoader());
	}

	/**
	 * 是否是类目
	 * 
	 * @param row
	 *            请的index
	 * @return true:是类目，false：不是类目
	 */
	public boolean isCategory(int row) {
		// Autoboxes row and checks list membership. It throws NullPointerException while
		// categoryList is still null.
		return categoryList.contains(row);
	}

	/**
	 * 要对比的车型的id
	 */
	public List<String> getModelIds() {
		return modelIdList;
	}

	/**
	 * 将原始数据转成可以显示的数据
	 */
	public synchronized SparseArray<Object> getParameterData(boolean isContrast) {
		// The result is cached, so later calls return the same array even with a different
		// isContrast. synchronized keeps two threads from building it twice.
		if (dataArray != null)
			return dataArray;
		dataArray = new SparseArray<Object>();
		// key为-1的列存放参数名称，其后每个key存放一个车型的参数，每列的-1行为标题
		SparseArray<String> proArray = new SparseArray<String>();
		SparseArray<String> keyArray = new SparseArray<String>();
		categoryList = new ArrayList<Integer>();
		modelIdList = new ArrayList<String>();
		proArray.put(-1, "隐藏相同项");
		if (data.has("property_list")) {
			JsonArray jsonArray = data.getAsJsonArray("property_list");
			// j numbers rows from 0 in document order: each category takes one row, with an empty
			// key in keyArray, and its properties follow. Example: one category with p_1 and p_11
			// gives row 0 for the category, row 1 for p_1 and row 2 for p_11, with categoryList
			// [0].
			int j = 0;
			for (JsonElement jsonElement : jsonArray) {
				// 类目根数据的数据
				JsonObject proJsonObject = (JsonObject) jsonElement;
				proArray.put(j, proJsonObject.get("category_name").getAsString());
				keyArray.put(j, "");
				categoryList.add(j);
				j++;
				// 获取该类目下的参数名
				JsonObject propertiesObject = proJsonObject.getAsJsonObject("properties");
				Set<Map.Entry<String, JsonElement>> entries = propertiesObject.entrySet();// entrySet 按插入顺序返回
				for (Iterator<Map.Entry<String, JsonElement>> iter = entries.iterator(); iter.hasNext();) {
					Map.Entry<String, JsonElement> entry = iter.next();
					// 获取参数属性对象的key值
					keyArray.put(j, entry.getKey());
					// 获取参数属性的属性名
					proArray.put(j, entry.getValue().getAsString());
					j++;
				}
			}
			this.dataArray.put(-1, proArray);
		} else {
			// Without property_list there is no -1 column and keyArray is empty, so each car
			// column holds only its title row.
			FileUtil.saveLog("列表数据错误返回的json中不存在property_list");
		}

		if (data.has("cars")) {
			JsonArray modelJsonArray = data.getAsJsonArray("cars");
			int k = 0;
			for (JsonElement modelJsonElement : modelJsonArray) {
				// 车数据的数据
				int x = -1;
				SparseArray<String> carArray = new SparseArray<String>();
				JsonObject modelJsonObject = (JsonObject) modelJsonElement;
				modelIdList.add(modelJsonObject.get("id").getAsString());
				carArray.put(x, (isContrast ? modelJsonObject.get("series_name").getAsString() + "," : "") + modelJsonObject.get("name").getAsString());

				x++;
				JsonObject propertiesObject = modelJsonObject.getAsJsonObject("properties");

				// 根据key值得到相应的参数值
				for (int i = 0; i < keyArray.size(); i++) {
					String temp = keyArray.get(keyArray.keyAt(i));
					if (StringUtils.isBlank(temp)) {
						carArray.put(x, "");
						x++;
						continue;
					}
					// 参数存在的情况
					if (propertiesObject.has(temp)) {
						// Only the first car that has p_11 (case-insensitive) sets priceRowKey,
						// and the flag stops later cars from moving it. In the example above, that
						// sets it to 2.
						if (StringUtils.equalsIgnoreCase("p_11", temp) && !isShowAskPrice) {
							priceRowKey = x;
							isShowAskPrice = true;
						}
						carArray.put(x, propertiesObject.get(temp).getAsString());
						// 参数不存在的情况
					} else {
						// A property the car lacks becomes an empty string, so every car column
						// has the same keys as the label column.
						carArray.put(x, "");
					}
					x++;
				}
				dataArray.put(k, carArray);
				k++;
			}
		} else {
			FileUtil.saveLog("列表数据错误返回的json中不存在cars");
		}

		return dataArray;
	}

	/**
	 * 隐藏相同规格
	 * 
	 * @param SparesArray
	 */
	public SparseArray<Object> getHiddenSameRowData(SparseArray<Object> SparesArray) {
		SparseArray<Object> tempSparesArray = new SparseArray<Object>();
		for (int i = 0; i < SparesArray.size(); i++) {
			tempSparesArray.put(SparesArray.keyAt(i), ((SparseArray<String>) SparesArray.get(SparesArray.keyAt(i))).clone());
		}
		((SparseArray<String>) tempSparesArray.get(-1)).put(-1, "显示相同项");
		// Needs the -1 column, present only when property_list was, and runs only with the labels
		// plus at least two cars. Columns are clones, so the input grid is untouched.
		if (tempSparesArray.size() > 2) {
			// 用于处理在一个类目下都是相同参数的情况
			int tempCount = 0;
			// Walks row positions from last to first, using the first car column as reference, so
			// a deletion at i never shifts positions still to visit. tempCount counts the
			// non-category rows kept since the last heading. A row equal in every car column is
			// deleted from all columns and leaves the count unchanged.
			for (int i = ((SparseArray<String>) tempSparesArray.valueAt(1)).size() - 1; i >= 0; i--) {
				String tempCell = ((SparseArray<String>) tempSparesArray.valueAt(1)).valueAt(i);
				boolean isDelRow = true;
				if (!isCategory(((SparseArray<String>) tempSparesArray.get(-1)).keyAt(i))) {
					tempCount++;
					for (int j = 1; j <= tempSparesArray.size() - 1; j++) {
						// 遍历车列
						if (tempCell == null)
							break;
						if (!tempCell.equalsIgnoreCase(((SparseArray<String>) tempSparesArray.get(tempSparesArray.keyAt(j)))
								.valueAt(i))) {
							isDelRow = false;
							break;
						}
					}
				}
				// 当有一行都是相同的参数时
				if (isDelRow) {
					// A category row is kept, and the count reset, when some row under it stayed;
					// otherwise the category row is deleted too. Example: rows Cat, A same, B
					// differs, Cat2, C same leave only Cat and B.
					if (isCategory(((SparseArray<String>) tempSparesArray.get(-1)).keyAt(i))
							&& (!isCategory(((SparseArray<String>) tempSparesArray.get(-1)).keyAt(i)) || tempCount != 0)) {
						if (isCategory(((SparseArray<String>) tempSparesArray.get(-1)).keyAt(i)) && tempCount != 0) {
							tempCount = 0;
						}
					} else {
						for (int j = 0; j <= tempSparesArray.size() - 1; j++) {
							((SparseArray<String>) tempSparesArray.get(tempSparesArray.keyAt(j))).delete(((SparseArray<String>) tempSparesArray
									.get(tempSparesArray.keyAt(j))).keyAt(i));
						}
						if (tempCount != 0)
							tempCount--;
					}
				}
			}
		}
		return tempSparesArray;
	}

	@Deprecated
	public void test_showSparesArray(SparseArray<Object> CarPar) {
		int listSize = CarPar.size() - 1;
		for (int j = 0; j <= listSize; j++) {
			FileUtil.saveLog("============第" + j + "列=======SIZE为" + (listSize + 1) + "=========");
			SparseArray<String> d = (SparseArray<String>) CarPar.get(CarPar.keyAt(j));
			int dSize = d.size() - 1;
			for (int i = 0; i <= dSize; i++) {
				FileUtil.saveLog(d.get(d.keyAt(i)));
			}
		}
	}

	public SparseArray<Object> getScreeningData() {
		return screeningData;
	}

	public void setScreeningData(SparseArray<Object> screeningData) {
		this.screeningData = screeningData;
	}

	public SparseArray<Object> getScreeningHidenData() {
		return screeningHidenData;
	}

	public void setScreeningHidenData(SparseArray<Object> screeningHidenData) {
		this.screeningHidenData = screeningHidenData;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeList(categoryList);
		dest.writeStringList(modelIdList);
		dest.writeSparseArray(dataArray);
		dest.writeSparseArray(screeningData);
		dest.writeSparseArray(screeningHidenData);
	}

	public static final Parcelable.Creator<CarParametersBean> CREATOR = new Parcelable.Creator<CarParametersBean>() {
		public CarParametersBean[] newArray(int size) {
			return new CarParametersBean[size];
		}

		public CarParametersBean createFromParcel(Parcel in) {
			return new CarParametersBean(in);
		}
	};

	public boolean isShowAskPrice() {
		return isShowAskPrice;
	}

	public int getPriceRowKey() {
		return priceRowKey;
	}

}

/*
 * Holds a set of numeric settings grouped into nested value classes and saves or restores them as
 * one private app file. serializable writes the fields in a fixed sequence (a UTF string, a
 * double, then five objects), and unSerializable reads them back in that same sequence, so the two
 * methods must change together. Both return true only when every step finishes; any exception is
 * printed and turned into false. The nested classes are plain holders that travel through Java
 * serialization inside that file.
 */
package cn.com.nordedor.autoexpert.beans;

import android.content.Context;

import java.io.Closeable;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class FormulaBean implements Serializable{
	private static final long serialVersionUID = 1L;
	
	/**
	 * Written with writeUTF, so it must be non-null when saving; a null makes the write throw and
	 * serializable returns false.
	 */
	private String version;
	/**
	 * Stored as a raw double rather than an object, so it has no null state and defaults to 0.0.
	 */
	private double license;
	private Purchase purchase;
	private Commerce commerce;
	private Traffic traffic;
	private Vehicle vehicle;
	private Rate rate;
	
	
	// 序列化对象
	public synchronized boolean serializable(Context context) {
		boolean flag = false;
		FileOutputStream fos = null;
		ObjectOutputStream os = null;

		try {
			String filename = "formula.out";
			// MODE_PRIVATE replaces any existing file, so each call stores a fresh snapshot rather
			// than appending.
			fos = context.openFileOutput(filename,
					Context.MODE_PRIVATE);
			os = new ObjectOutputStream(fos);
			
			os.writeUTF(version);
			os.writeDouble(license);
			// writeObject accepts null, so any of the five nested holders may be unset; each
			// non-null one must be Serializable along with every object it references, such as
			// Commerce's People, Insurance and Glass.
			os.writeObject(purchase);
			os.writeObject(commerce);
			os.writeObject(traffic);
			os.writeObject(vehicle);
			os.writeObject(rate);

			os.flush();
			// The finally block closes again so that streams left open when an earlier step throws
			// are still released.
			os.close();
			fos.close();
			// Reached only if every write and close above succeeded.
			flag = true;
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			// Runs on both paths; an IOException while closing is swallowed so it cannot change
			// the result already decided.
			closeQuietly(os);
			closeQuietly(fos);
		}

		return flag;
	}
	
	
	// 反序列对象
	public synchronized boolean unSerializable(Context context) {
		boolean flag = false;
		FileInputStream fis = null;
		ObjectInputStream oin = null;

		try {
            String filename = "formula.out";
            fis = context.openFileInput(filename);
            oin = new ObjectInputStream(fis);

            // Sequence must mirror serializable exactly: string, double, then purchase, commerce,
            // traffic, vehicle, rate.
            version = oin.readUTF();
            license = oin.readDouble();
            purchase = (Purchase) oin.readObject();
            commerce = (Commerce) oin.readObject();
            traffic = (Traffic) oin.readObject();
            vehicle = (Vehicle) oin.readObject();
            rate = (Rate) oin.readObject();

			oin.close();
			fis.close();
			flag = true;
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			closeQuietly(oin);
			closeQuietly(fis);
		}

		return flag;
	}
	
	/**
	 * Accepts null because either stream may never have been opened when an earlier step threw.
	 */
	private static void closeQuietly(Closeable c) {
		if (c == null) {
			return;
		}
		try {
			c.close();
		} catch (IOException ignored) {
		}
	}

	public String getVersion() {
		return this.version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public double getLicense() {
		return this.license;
	}

	public void setLicense(double license) {
		this.license = license;
	}

	public Purchase getPurchase() {
		return this.purchase;
	}

	public void setPurchase(Purchase purchase) {
		this.purchase = purchase;
	}

	public Commerce getCommerce() {
		return this.commerce;
	}

	public void setCommerce(Commerce commerce) {
		this.commerce = commerce;
	}

	public Traffic getTraffic() {
		return this.traffic;
	}

	public void setTraffic(Traffic traffic) {
		this.traffic = traffic;
	}

	public Vehicle getVehicle() {
		return vehicle;
	}

	public void setVehicle(Vehicle vehicle) {
		this.vehicle = vehicle;
	}

	public Rate getRate() {
		return this.rate;
	}

	public void setRate(Rate rate) {
		this.rate = rate;
	}

	/**
	 * Like the other nested holders, its fields are package-private, so classes in this package
	 * can read them without the accessors.
	 */
	public static class Purchase implements Serializable{
	    /**
	     * Each nested class pins its version id at 1, so stored objects still load after
	     * compatible field changes; incompatible ones fail at read time and show up as a false
	     * return.
	     */
	    private static final long serialVersionUID = 1L;

	    double vat;
	    double tax;

	    public double getVat() {
	        return this.vat;
	    }

	    public void setVat(double vat) {
	        this.vat = vat;
	    }

	    public double getTax() {
	        return this.tax;
	    }

	    public void setTax(double tax) {
	        this.tax = tax;
	    }

	}
	
	/**
	 * Groups three Insurance slots, one People, one Glass and five plain doubles; its object
	 * fields are serialized along with it.
	 */
	public static class Commerce implements Serializable{
	    private static final long serialVersionUID = 1L;

	    People people;
	    Insurance nofault;
	    Insurance special;
	    Glass glass;
	    Insurance lost;
	    double nick;
	    double fire;
	    double theft;
	    double third;
	    double discount;

	    public double getDiscount() {
	        return discount;
	    }

	    public void setDiscount(double discount) {
	        this.discount = discount;
	    }

	    public double getThird() {
	        return third;
	    }

	    public void setThird(double third) {
	        this.third = third;
	    }

	    public double getTheft() {
	        return theft;
	    }

	    public void setTheft(double theft) {
	        this.theft = theft;
	    }

	    public double getFire() {
	        return fire;
	    }

	    public void setFire(double fire) {
	        this.fire = fire;
	    }

	    public double getNick() {
	        return nick;
	    }

	    public void setNick(double nick) {
	        this.nick = nick;
	    }

	    public Insurance getLost() {
	        return lost;
	    }

	    public void setLost(Insurance lost) {
	        this.lost = lost;
	    }

	    public Glass getGlass() {
	        return glass;
	    }

	    public void setGlass(Glass glass) {
	        this.glass = glass;
	    }

	    public Insurance getSpecial() {
	        return special;
	    }

	    public void setSpecial(Insurance special) {
	        this.special = special;
	    }

	    public Insurance getNofault() {
	        return nofault;
	    }

	    public void setNofault(Insurance nofault) {
	        this.nofault = nofault;
	    }

	    public People getPeople() {
	        return people;
	    }

	    public void setPeople(People people) {
	        this.people = people;
	    }

	}
	
	/**
	 * Holds only doubles that start at 0.0 and are stored as given, with no range check.
	 */
	public static class Traffic implements Serializable {
	    private static final long serialVersionUID = 1L;
	    
	    double _6_;
	    double _6;
	    
		public double get_6_() {
			return _6_;
		}
		public void set_6_(double _6_) {
			this._6_ = _6_;
		}
		public double get_6() {
			return _6;
		}
		public void set_6(double _6) {
			this._6 = _6;
		}
	    
	}

	public static class Vehicle implements Serializable {
	    private static final long serialVersionUID = 1L;
	    double _40_;
	    double _40;
	    double _30;
	    double _25;
	    double _20;
	    double _16;
	    double _1;
		public double get_40_() {
			return _40_;
		}
		public void set_40_(double _40_) {
			this._40_ = _40_;
		}
		public double get_40() {
			return _40;
		}
		public void set_40(double _40) {
			this._40 = _40;
		}
		public double get_30() {
			return _30;
		}
		public void set_30(double _30) {
			this._30 = _30;
		}
		public double get_25() {
			return _25;
		}
		public void set_25(double _25) {
			this._25 = _25;
		}
		public double get_20() {
			return _20;
		}
		public void set_20(double _20) {
			this._20 = _20;
		}
		public double get_16() {
			return _16;
		}
		public void set_16(double _16) {
			this._16 = _16;
		}
		public double get_1() {
			return _1;
		}
		public void set_1(double _1) {
			this._1 = _1;
		}

	}
	public static class Rate implements Serializable {
	   
		private static final long serialVersionUID = 1L;
		double _1;
	    double _2;
	    double _3;
	    double _4;
	    double _5;
		public double get_1() {
			return _1;
		}
		public void set_1(double _1) {
			this._1 = _1;
		}
		public double get_2() {
			return _2;
		}
		public void set_2(double _2) {
			this._2 = _2;
		}
		public double get_3() {
			return _3;
		}
		public void set_3(double _3) {
			this._3 = _3;
		}
		public double get_4() {
			return _4;
		}
		public void set_4(double _4) {
			this._4 = _4;
		}
		public double get_5() {
			return _5;
		}
		public void set_5(double _5) {
			this._5 = _5;
		}
	    
	}
	
	public static class People implements Serializable {

		private static final long serialVersionUID = 1L;
	    double unit;
	    double num;

	    public double getNum() {
	        return this.num;
	    }

	    public void setNum(double num) {
	        this.num = num;
	    }

	    public double getUnit() {
	        return unit;
	    }

	    public void setUnit(double unit) {
	        this.unit = unit;
	    }

	}

	/**
	 * Shared by three Commerce fields, so a change here alters how nofault, special and lost are
	 * all stored.
	 */
	public static class Insurance implements Serializable {

		private static final long serialVersionUID = 1L;

	    double rate;
	    double num;
	    
	    public double getNum() {
	        return num;
	    }

	    public void setNum(double num) {
	        this.num = num;
	    }

	    public double getRate() {
	        return rate;
	    }

	    public void setRate(double rate) {
	        this.rate = rate;
	    }

	}

	public static class Glass implements Serializable {

		private static final long serialVersionUID = 1L;

	    double out;
	    double in;

	    public double getIn() {
	        return in;
	    }

	    public void setIn(double in) {
	        this.in = in;
	    }

	    public double getOut() {
	        return out;
	    }

	    public void setOut(double out) {
	        this.out = out;
	    }

	}
}

package cn.com.nordedor.autoexpert.reactnative;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Registers the TRNBaseViewController native module. When React Native creates the modules, the
 * new module is stored in mModule and the owner is told, so it can install the module's callbacks.
 */
public class TRNBaseViewControllerPackage implements ReactPackage {

    public interface TRNBaseViewControllerPackageInterface {
        void onCreateNativeModules();
    }

    public TRNBaseViewController mModule;
    private TRNBaseViewControllerPackageInterface mInterface;

    public TRNBaseViewControllerPackage(TRNBaseViewControllerPackageInterface packageInterface) {
        mInterface = packageInterface;
    }

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        mModule = new TRNBaseViewController(reactContext);
        mInterface.onCreateNativeModules();
        List<NativeModule> modules = new ArrayList<NativeModule>();
        modules.add(mModule);
        return modules;
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }
}

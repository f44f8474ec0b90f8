/*
 * Stand-in for uni-app's UniSDKEngine: the registry of native modules and components by the
 * names pages use.
 */
package io.dcloud.feature.uniapp;

import com.taobao.weex.common.WXException;

import io.dcloud.feature.uniapp.common.UniModule;
import io.dcloud.feature.uniapp.ui.component.UniComponent;

import java.util.HashMap;
import java.util.Map;

/**
 * Unlike uni-app's engine, registering only stores the class in a static map by name for the two
 * getters, and no JavaScript runtime learns of it.
 */
public class UniSDKEngine {
    private static final Map<String, Class<? extends UniModule>> sModules = new HashMap<>();
    private static final Map<String, Class<? extends UniComponent>> sComponents = new HashMap<>();

    public static boolean registerUniModule(String name, Class<? extends UniModule> clazz) throws WXException {
        if (name == null || name.isEmpty() || clazz == null) {
            throw new WXException("cannot register module " + name);
        }
        sModules.put(name, clazz);
        return true;
    }

    public static boolean registerUniComponent(String name, Class<? extends UniComponent> clazz) throws WXException {
        if (name == null || name.isEmpty() || clazz == null) {
            throw new WXException("cannot register component " + name);
        }
        sComponents.put(name, clazz);
        return true;
    }

    public static Class<? extends UniModule> getModuleClass(String name) {
        return sModules.get(name);
    }

    public static Class<? extends UniComponent> getComponentClass(String name) {
        return sComponents.get(name);
    }
}

/*
 * Stand-in for uni-app's page instance, with the engine's bridge: it creates the registered
 * modules and components a page names, applies component properties through their
 * @UniComponentProp setters, and calls @JSMethod/@UniJSMethod methods with the page's arguments.
 * Each callback parameter gets a callback that writes "callback <target.method> <json>"; a
 * method's result is written as "return <target.method> <json>".
 */
package io.dcloud.feature.uniapp;

import android.content.Context;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.parser.ParserConfig;
import com.alibaba.fastjson.util.TypeUtils;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.ui.component.WXComponent;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;
import io.dcloud.feature.uniapp.ui.action.AbsComponentData;
import io.dcloud.feature.uniapp.ui.component.AbsVContainer;
import io.dcloud.feature.uniapp.ui.component.UniComponent;
import io.dcloud.feature.uniapp.ui.component.UniComponentProp;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

public class UniSDKInstance extends WXSDKInstance {
    private ViewGroup mRootView;

    public UniSDKInstance(Context context) {
        super(context);
    }

    public void setRootView(ViewGroup rootView) {
        mRootView = rootView;
    }

    /** The module registered under this name, created for this page on first use. */
    public UniModule getModule(String name) throws Exception {
        UniModule module = mModules.get(name);
        if (module == null) {
            Class<? extends UniModule> clazz = UniSDKEngine.getModuleClass(name);
            if (clazz == null) {
                throw new IllegalArgumentException("no module " + name);
            }
            module = clazz.getDeclaredConstructor().newInstance();
            module.mUniSDKInstance = this;
            module.mWXSDKInstance = this;
            mModules.put(name, module);
        }
        return module;
    }

    /** Creates a registered component, adds its host view to the page and applies styles and props. */
    public WXComponent createComponent(String type, String ref, Map<String, Object> styles, Map<String, Object> props) throws Exception {
        Class<? extends UniComponent> clazz = UniSDKEngine.getComponentClass(type);
        if (clazz == null) {
            throw new IllegalArgumentException("no component " + type);
        }
        UniComponent component = clazz.getConstructor(UniSDKInstance.class, AbsVContainer.class, AbsComponentData.class)
                .newInstance(this, null, new AbsComponentData(ref, type));
        component.createView();
        mComponents.put(ref, component);
        if (mRootView != null) {
            if (component.getHostView().getLayoutParams() == null) {
                mRootView.addView(component.getHostView(), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            } else {
                mRootView.addView(component.getHostView());
            }
        }
        if (styles != null) {
            component.updateNativeStyles(styles);
        }
        if (props != null) {
            for (Map.Entry<String, Object> prop : props.entrySet()) {
                setProperty(component, prop.getKey(), prop.getValue());
            }
        }
        return component;
    }

    public void setProperty(WXComponent component, String name, Object value) throws Exception {
        for (Class<?> c = component.getClass(); c != null; c = c.getSuperclass()) {
            for (Method method : c.getDeclaredMethods()) {
                UniComponentProp prop = method.getAnnotation(UniComponentProp.class);
                if (prop != null && prop.name().equals(name)) {
                    invoke(method, component, new Object[]{TypeUtils.cast(value, method.getGenericParameterTypes()[0], ParserConfig.getGlobalInstance())});
                    return;
                }
            }
        }
    }

    /**
     * Calls a page-callable method of the module or component named by target (module name or
     * component ref). args are the non-callback arguments in order.
     */
    public Object call(String target, String methodName, JSONArray args) throws Exception {
        Object receiver = mComponents.containsKey(target) ? mComponents.get(target) : getModule(target);
        String name = target + "." + methodName;
        for (Class<?> c = receiver.getClass(); c != null; c = c.getSuperclass()) {
            for (Method method : c.getDeclaredMethods()) {
                if (!method.getName().equals(methodName) || method.isBridge()
                        || (method.getAnnotation(JSMethod.class) == null && method.getAnnotation(UniJSMethod.class) == null)) {
                    continue;
                }
                Class<?>[] types = method.getParameterTypes();
                int plain = 0;
                for (Class<?> type : types) {
                    if (!JSCallback.class.isAssignableFrom(type)) plain++;
                }
                if (plain != args.size()) {
                    continue;
                }
                Object[] values = new Object[types.length];
                for (int i = 0, a = 0; i < types.length; i++) {
                    values[i] = JSCallback.class.isAssignableFrom(types[i]) ? new PageCallback(name)
                            : TypeUtils.cast(args.get(a++), method.getGenericParameterTypes()[i], ParserConfig.getGlobalInstance());
                }
                Object result = invoke(method, receiver, values);
                if (method.getReturnType() != void.class) {
                    output("return", name, result);
                }
                return result;
            }
        }
        throw new NoSuchMethodException(name + " with " + args.size() + " arguments");
    }

    private static Object invoke(Method method, Object receiver, Object[] values) throws Exception {
        method.setAccessible(true);
        try {
            return method.invoke(receiver, values);
        } catch (InvocationTargetException e) {
            throw e.getCause() instanceof Exception ? (Exception) e.getCause() : e;
        }
    }

    /**
     * A page function: each call writes a callback line. As in the engine, invoke releases the
     * function, so later calls reach nothing; invokeAndKeepAlive keeps it.
     */
    private class PageCallback implements UniJSCallback {
        private final String name;
        private boolean released = false;

        PageCallback(String name) {
            this.name = name;
        }

        @Override
        public synchronized void invoke(Object data) {
            invokeAndKeepAlive(data);
            released = true;
        }

        @Override
        public synchronized void invokeAndKeepAlive(Object data) {
            if (!released) {
                output("callback", name, data);
            }
        }
    }
}

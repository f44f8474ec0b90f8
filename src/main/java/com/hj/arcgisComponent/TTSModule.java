/*
 * Exposes Android TextToSpeech to JavaScript. `init`, or `initForService` outside a page, creates
 * the engine. `onInit` then sets the Chinese locale and fires an "init" event, and `speak`,
 * `setPitch` and `setSpeechRate` act only while an engine exists. Stopping the activity shuts the
 * engine down.
 */
package com.hj.arcgisComponent;

import android.content.Context;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;

import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.annotation.JSMethod;

import io.dcloud.feature.uniapp.common.UniModule;

import java.util.HashMap;
import java.util.Locale;

public class TTSModule extends UniModule implements TextToSpeech.OnInitListener {
    private TextToSpeech textToSpeech;

    @JSMethod
    public void speak(String text) {
        // After the activity stopped, the engine is shut down until init is called again.
        if (textToSpeech != null) {
            // QUEUE_ADD appends the text after any utterance already playing instead of cutting it
            // off.
            textToSpeech.speak(text, TextToSpeech.QUEUE_ADD, new Bundle(), null);
        }
    }

    @JSMethod
    public void init() {
        textToSpeech = new TextToSpeech(this.mUniSDKInstance.getContext(), this);
    }

    /**
     * With no page instance, onInit skips both the warning toast and the "init" event.
     */
    public void initForService(Context context) {
        textToSpeech = new TextToSpeech(context, this);
    }

    @JSMethod
    public void setPitch(float pitch) {
        if (textToSpeech != null) {
            textToSpeech.setPitch(pitch);
        }
    }

    @JSMethod
    public void setSpeechRate(float rate) {
        if (textToSpeech != null) {
            textToSpeech.setSpeechRate(rate);
        }
    }

    @Override
    public void onInit(int status) {
        if (status == TextToSpeech.SUCCESS) {
            int language = textToSpeech.setLanguage(Locale.CHINA);
            // The warning toast appears when Chinese is unsupported or its data is missing.
            if((language == TextToSpeech.LANG_NOT_SUPPORTED||language==TextToSpeech.LANG_MISSING_DATA) && this.mUniSDKInstance!=null){
                JSONObject params = new JSONObject();
                params.put("title", "语音模块加载失败");
                params.put("icon", "warning");
                // The new ToastModule borrows this module's page instance so that showToast can
                // reach a context.
                ToastModule toastModule = new ToastModule();
                toastModule.mUniSDKInstance = this.mUniSDKInstance;
                toastModule.showToast(params);
            }
            if (this.mUniSDKInstance!=null){
                // The event fires whenever initialisation succeeded, even if the language check
                // failed above.
                this.mUniSDKInstance.fireModuleEvent("init", this, new HashMap<>());
            }
        }

    }

    @Override
    public void onActivityStop() {
        super.onActivityStop();
        // Nothing to release before init, or when an earlier stop already did.
        if (textToSpeech != null) {
            textToSpeech.stop();
            textToSpeech.shutdown();
            textToSpeech = null;
        }
    }


}

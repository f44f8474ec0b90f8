/*
 * Shows a custom centred toast with an optional icon and a title, plus a ConfirmDialog that
 * reports to a JavaScript callback. Only one toast is tracked, and showing a new one cancels the
 * old. The most recently opened dialog is kept so that hideConfirm can dismiss it.
 */
package com.hj.arcgisComponent;

import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.hj.arcgisComponent.dialog.ConfirmDialog;
import com.taobao.weex.annotation.JSMethod;

import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

public class ToastModule extends UniModule {
   private Toast toast;
   private ConfirmDialog confirmDialog;
    @JSMethod
    public void showToast(JSONObject params){
        // Cancelling first keeps toasts from queuing up behind each other.
        hideToast();
Log.i("showToast", "showToast: "+params.toJSONString());
        LayoutInflater inflater = LayoutInflater.from(this.mUniSDKInstance.getContext().getApplicationContext());
       View view=inflater.inflate(R.layout.custom_toast,null);
        ImageView imageView = view.findViewById(R.id.toast_icon);
        // No "icon" hides the image, "success" and "warning" pick their mipmaps, and "none" hides
        // it. Any other value leaves the layout's own image visible.
        if(params.get("icon")==null){
            imageView.setVisibility(View.GONE);
        }else {
            imageView.setVisibility(View.VISIBLE);
            if (params.getString("icon").equals("success") ) {

                imageView.setImageResource(R.mipmap.toast_icon_right);
            } else if (params.get("icon").equals("warning")) {
                imageView.setImageResource(R.mipmap.toast_icon_warning);
            } else if (params.get("icon")==null||params.get("icon").equals("none")) {
                imageView.setVisibility(View.GONE);
            }
        }
        TextView title = view.findViewById(R.id.toast_text);
        title.setText(params.getString("title"));
       toast=new Toast(this.mUniSDKInstance.getContext());
        // Any "duration" value at all, even 0 or false, selects LENGTH_LONG; only its absence
        // gives LENGTH_SHORT.
        if (params.get("duration")!=null){
            toast.setDuration(Toast.LENGTH_LONG);
        }else{
            toast.setDuration(Toast.LENGTH_SHORT);
        }
        toast.setGravity(Gravity.CENTER,0,0);
        toast.setView(view);
        toast.show();
    }
    @JSMethod
    public void confirm(JSONObject param, UniJSCallback callback){
        ConfirmDialog dialog=new ConfirmDialog(this.mUniSDKInstance.getContext());
        if(param.get("title")!=null){
            dialog.setTitle(param.getString("title"));
        }
        if(param.get("content")!=null){
            dialog.setContent(param.getString("content"));
        }
        dialog.setCallBack(callback);
        dialog.show();
        confirmDialog=dialog;


    }
    @JSMethod
    public void hideConfirm(){
        // Only the last dialog opened by confirm is dismissed, and the reference is kept
        // afterwards.
        if(confirmDialog!=null){
            confirmDialog.dismiss();
        }
    }
    @JSMethod
    public void hideToast(){
        if(toast!=null){
            toast.cancel();
            toast=null;
        }
    }
}

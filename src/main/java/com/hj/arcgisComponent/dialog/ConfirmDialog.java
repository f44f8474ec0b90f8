/*
 * Builds a centered, modal confirmation dialog. Chained setters collect its title, message and
 * button labels, and onCreate applies them once when the layout is inflated. A click on either
 * button goes to an optional uni-app JavaScript callback as the string "ok" or "cancel", and to an
 * optional OnCloseListener as a boolean. Setters must be called before the first show, because
 * later calls change only the fields and not the views already built.
 */
package com.hj.arcgisComponent.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyboardShortcutGroup;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import com.hj.arcgisComponent.R;

import io.dcloud.feature.uniapp.bridge.UniJSCallback;

import java.util.List;

public class ConfirmDialog extends Dialog implements View.OnClickListener {

    private String title;
    private String positiveName;
    private String negativeName;
    private String content;
    private TextView submitTxt;
    private TextView cancelTxt;
    private TextView contentTxt;
    private TextView titleTxt;
    private Context mContext;
    private OnCloseListener listener;
    private UniJSCallback callback;


    public ConfirmDialog(Context context) {
        super(context);
        this.mContext = context;
    }

    /**
     * The contentTxt passed here is replaced in initView by the view found in the layout, so it
     * has no effect once the dialog is created.
     */
    public ConfirmDialog(Context context, int themeResId, TextView contentTxt) {
        super(context, themeResId);
        this.mContext = context;
        this.contentTxt = contentTxt;
    }

    public ConfirmDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener, TextView contentTxt) {
        super(context, cancelable, cancelListener);
        this.mContext = context;
        this.contentTxt = contentTxt;

    }


    /**
     * Each setter returns this, so calls can be chained, e.g. new
     * ConfirmDialog(ctx).setTitle(t).setContent(c).show().
     */
    public ConfirmDialog addListener(OnCloseListener listener) {
        this.listener = listener;
        return this;

    }

    public ConfirmDialog setTitle(String title) {

        this.title = title;

        return this;

    }

    public ConfirmDialog setPositiveButton(String name) {

        this.positiveName = name;

        return this;

    }



    public ConfirmDialog setNegativeButton(String name) {

        this.negativeName = name;

        return this;

    }

    public ConfirmDialog setContent(String content) {

        this.content = content;


        return this;

    }

    public ConfirmDialog setCallBack(UniJSCallback callBack) {

        this.callback = callBack;


        return this;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.confirm_layout);
        // Touches outside the dialog do not close it. Closing is left to the buttons and, by
        // default, the back key, which goes through neither callback.
        setCanceledOnTouchOutside(false);
        getWindow().setGravity(Gravity.CENTER);
        initView();
    }

    @Override
    public void show() {
        // A transparent window background removes the dialog's default frame; it is set before
        // super.show() so it takes effect when the window appears.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));//取消dialog的默认边框
        super.show();
    }

    private void initView() {
        contentTxt = this.findViewById(R.id.failure_content);
        titleTxt = this.findViewById(R.id.failure_title);
        submitTxt = this.findViewById(R.id.failure_ok);
        submitTxt.setOnClickListener(this);
        cancelTxt = this.findViewById(R.id.failure_back);
        cancelTxt.setOnClickListener(this);
        // The content is always set, even when null. The button labels and the title keep the
        // layout's defaults when their value is null or empty.
        contentTxt.setText(content);

        if (!TextUtils.isEmpty(positiveName)){
            submitTxt.setText(positiveName);
        }
        if (!TextUtils.isEmpty(negativeName)){
            cancelTxt.setText(negativeName);
        }

        if (!TextUtils.isEmpty(title)) {
            titleTxt.setText(title);
        }

    }

    @Override
    public void onClick(View view) {
        // Only the two button views register this listener, so any id other than failure_back is
        // the confirm button.
        if (view.getId()==R.id.failure_back){
            if (callback!=null) callback.invoke("cancel");
            if (listener!=null) listener.onClick(this, false);
            this.dismiss();
        }
        else{
            if (callback!=null) callback.invoke("ok");
            if (listener!=null) listener.onClick(this, true);
            this.dismiss();
        }

    }

    /**
     * Receives the dialog, with true for the confirm button and false for cancel.
     */
    public interface OnCloseListener {
        void onClick(Dialog dialog, boolean confirm);
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

    @Override
    public void onProvideKeyboardShortcuts(List<KeyboardShortcutGroup> data, Menu menu, int deviceId) {

    }
}

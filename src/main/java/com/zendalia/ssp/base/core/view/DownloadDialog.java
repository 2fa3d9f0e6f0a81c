/*
 * Builds a download-confirmation dialog entirely in code: a title, a row pairing a label with an
 * editable text field, and a cancel and confirm button bar, all separated by thin dark-grey lines.
 * Callers configure it before showing it: setMessage stores the text used to prefill the field,
 * and the two listener setters store callbacks. On first show, onCreate builds the view tree,
 * clears window flags that would block keyboard input, and then attaches the click handlers.
 * Confirm passes the field's current text to its listener and cancel calls its own listener;
 * neither handler dismisses the dialog, so the listeners must do that.
 */
package com.zendalia.ssp.base.core.view;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zendalia.ssp.base.utils.Utils;

public class DownloadDialog extends AlertDialog {
    /**
     * Context used to create every child view in creatContentView.
     */
    private Context mContext;

    private String titleStr;//标题
    private String messageStr;//内容
    private String yesStr;//确定按钮
    private String noStr;//取消按钮

    /**
     * titleTv, messageTv, edtTv, yes and no stay null until onCreate runs creatContentView; every
     * method that touches them depends on that order.
     */
    private TextView titleTv;//消息标题文本
    private TextView messageTv;//消息提示文本
    private EditText edtTv;
    private Button yes;//确定按钮
    private Button no;//取消按钮

    /**
     * Prefill text for edtTv; it is read once while the view tree is built, so only a value set
     * before the dialog is first shown appears.
     */
    private String mMessage;

    //确定取消按钮点击事件
    private DownloadDialog.YesOnclickListener yesOnclickListener;
    private DownloadDialog.NoOnclickListener noOnclickListener;

    public interface YesOnclickListener {
        public void onYesClick(String msg);
    }

    public interface NoOnclickListener {
        public void onNoClick();
    }

    /**
     * A null or empty label leaves the previous noStr unchanged, but the listener is always
     * replaced, so passing a null listener clears it.
     */
    public void setNoOnclickListener(String str, DownloadDialog.NoOnclickListener onNoOnclickListener) {
        if (!TextUtils.isEmpty(str)) {
            noStr = str;
        }
        this.noOnclickListener = onNoOnclickListener;
    }

    /**
     * Same rule as the cancel setter: an empty label keeps yesStr, while the listener is always
     * overwritten.
     */
    public void setYesOnclickListener(String str, DownloadDialog.YesOnclickListener onYesOnclickListener) {
        if (!TextUtils.isEmpty(str)) {
            yesStr = str;
        }
        this.yesOnclickListener = onYesOnclickListener;
    }

    public DownloadDialog(Context context) {
        // Uses the light device-default dialog theme no matter what theme the context carries.
        super(context, android.R.style.Theme_DeviceDefault_Light_Dialog);
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content must exist before initEvent runs, because initEvent dereferences yes and no.
        setContentView(creatContentView());
        // An AlertDialog window can carry these flags, which stop the window or its input method
        // from taking focus; clearing both lets edtTv gain focus and raise the soft keyboard.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        initEvent();
    }

    @Override
    public void show() {
        super.show();
    }

    private void initEvent() {
        //确定按钮点击事件
        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // With no listener set, a click does nothing, not even dismissing the dialog.
                if (yesOnclickListener != null) {
                    Editable editable = edtTv.getText();
                    // Falls back to an empty string so the listener never receives null.
                    String editableString = "";
                    if (editable != null){
                        editableString = editable.toString();
                    }
                    yesOnclickListener.onYesClick(editableString);
                }
            }
        });
        //取消按钮点击事件
        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (noOnclickListener != null) {
                    noOnclickListener.onNoClick();
                }
            }
        });

    }

    /**
     * Passing a String selects this overload rather than Dialog's CharSequence version, so the
     * text goes into titleTv and not the window title. The call only works after onCreate, once
     * titleTv exists; before then, or for null or empty text, it is ignored and the default title
     * stays.
     */
    public void setTitle(String title) {
        if (titleTv != null) {
            if (!TextUtils.isEmpty(title)) {
                titleTv.setText(title);
            }
        }
    }

    /**
     * Null or empty text keeps any earlier message. Calling this after the dialog is created
     * changes mMessage but not the text already in edtTv.
     */
    public void setMessage(String msg) {
        if (!TextUtils.isEmpty(msg)) {
            mMessage = msg;
        }
    }

    /**
     * 创建View
     */
    private View creatContentView() {
        // The numeric suffixes do not match the dp amounts: margin5 is 20dp, margin10 15dp,
        // margin15 10dp and margin20 5dp, each converted once to pixels here.
        int btheight = Utils.dp2px(40);
        int margin5 = Utils.dp2px(20);
        int margin10 = Utils.dp2px(15);
        int margin15 = Utils.dp2px(10);
        int margin20 = Utils.dp2px(5);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        //最外层LinearLayout
        LinearLayout lll_background = new LinearLayout(mContext);
        lll_background.setOrientation(LinearLayout.VERTICAL);
        // The outer layout matches the parent's width but wraps its children's height.
        params.width = LinearLayout.LayoutParams.MATCH_PARENT;
        params.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        lll_background.setLayoutParams(params);

        //消息标题文本
        titleTv = new TextView(mContext);
        LinearLayout.LayoutParams titleTvParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        titleTvParam.setMargins(margin5, margin15, margin5, 0);
        titleTv.setText("下载提示");
        titleTv.setLayoutParams(titleTvParam);

        titleTv.setTextColor(0xFF000000);
        titleTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);

        View TvLine = new View(mContext);
        params.width = LinearLayout.LayoutParams.MATCH_PARENT;
        params.height = 1;
        params.setMargins(0, margin15, 0, 0);
        TvLine.setLayoutParams(params);
        TvLine.setBackgroundColor(Color.DKGRAY);
        //编辑与文本
        LinearLayout messageLayout = new LinearLayout(mContext);
        LinearLayout.LayoutParams messageParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        messageLayout.setOrientation(LinearLayout.HORIZONTAL);
        messageLayout.setLayoutParams(messageParams);

        //消息提示文本
        messageTv = new TextView(mContext);
        // A zero width with weights splits the row between the two views, one part for messageTv
        // and three for edtTv; on a 400px row that is roughly 100 and 300 before margins.
        LinearLayout.LayoutParams messageTvParam = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
        messageTvParam.weight = 1;
        messageTvParam.setMargins(margin5, margin10, 0, 0 );
        messageTv.setText("文件名称:");
        messageTv.setLayoutParams(messageTvParam);

        messageTv.setTextColor(0xFF888888);
        messageTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);

        //编辑
        edtTv = new EditText(mContext);
        LinearLayout.LayoutParams edtTvParam = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
        edtTvParam.weight = 3;
        edtTvParam.setMargins(margin20, margin10, margin20,0);
        if (!TextUtils.isEmpty(mMessage)){
            edtTv.setText(mMessage);
        }
        edtTv.setTextColor(0xFF888888);
        // The field grows to at most seven lines.
        edtTv.setMaxLines(7);
        edtTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        edtTv.setLayoutParams(edtTvParam);
        edtTv.setBackgroundColor(0xFFFFFFFF);

        messageLayout.addView(messageTv);
        messageLayout.addView(edtTv);

        View ViewLine = new View(mContext);
        LinearLayout.LayoutParams lineViewParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
        lineViewParam.setMargins(0, margin15, 0, 0);
        ViewLine.setLayoutParams(lineViewParam);
        ViewLine.setBackgroundColor(Color.DKGRAY);

        //按钮背景存放btn
        LinearLayout rll_button = new LinearLayout(mContext);
        // The button bar is fixed at 40dp high; yes and no each have weight 1, so they split the
        // width evenly on either side of the 1px ButtonLine.
        LinearLayout.LayoutParams rll_Params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, btheight);
        rll_button.setOrientation(LinearLayout.HORIZONTAL);
        rll_button.setLayoutParams(rll_Params);

        //确定按钮
        yes = new Button(mContext);
        LinearLayout.LayoutParams yesParam = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
        yesParam.weight = 1;

        yes.setText("确定");
        yes.setLayoutParams(yesParam);

        yes.setTextColor(Color.parseColor("#38ADFF"));
        yes.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        yes.setBackgroundColor(0xFFFFFFFF);

        //取消按钮
        no = new Button(mContext);
        LinearLayout.LayoutParams noParam = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
        noParam.weight = 1;
        no.setText("取消");
        no.setLayoutParams(noParam);

        no.setTextColor(Color.parseColor("#7D7D7D"));
        no.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        no.setBackgroundColor(0xFFFFFFFF);
        // Placeholder listener; initEvent runs later in onCreate and replaces it with the one that
        // calls noOnclickListener.
        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        View ButtonLine = new View(mContext);
        LinearLayout.LayoutParams noParams = new LinearLayout.LayoutParams(1, LinearLayout.LayoutParams.MATCH_PARENT);
        ButtonLine.setLayoutParams(noParams);
        ButtonLine.setBackgroundColor(Color.DKGRAY);

        // This order puts cancel on the left and confirm on the right.
        rll_button.addView(no);
        rll_button.addView(ButtonLine);
        rll_button.addView(yes);

        lll_background.addView(titleTv);
        lll_background.addView(TvLine);
        lll_background.addView(messageLayout);
        lll_background.addView(ViewLine);
        lll_background.addView(rll_button);
        return lll_background;
    }
}

/*
 * Builds a view in code, with no layout XML: a vertical layout with a 40dp grey title bar over a
 * WebView that fills the rest. The bar is a RelativeLayout with back and forward images at the
 * left, close and reload at the right, and a single-line title between them. Back, forward and
 * reload each get an active and an inactive image at the same spot, left for the owner to toggle.
 * Getters expose every child so the hosting activity can attach listeners and drive the WebView.
 * All sizes scale by the screen density.
 */
package com.jalrarel.sdk.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalrarel.sdk.util.CommonUtils;
import com.jalrarel.sdk.util.DeviceUtil;

/**
 * 浏览器控件
 */
public class BrowserView extends LinearLayout {

    private static final int TITLE_BG_COLOR = 0xFFEBEBEB;

    private static final int TITLE_TEXT_COLOR = 0xFF777777;

    private Context mContext;

    /**
     * 标题栏布局
     */
    private RelativeLayout mTitleLayout;

    private ImageView _previousBtn;

    private ImageView _previousBtnInactive;

    private ImageView _nextBtn;

    private ImageView _nextBtnInactive;
    
    /**
     * 关闭按钮
     */
    private ImageView mCloseBt;

    private ImageView _updateBtn;

    private ImageView _updateBtnInactive;

    private TextView _titleView;

    private WebView mWebView;

    public BrowserView(Context context) {
        this(context, null);
    }

    /**
     * mContext must be set before initView, since every child is built from it.
     */
    public BrowserView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        this.setOrientation(VERTICAL);
        initView();
    }

    private void initView() {
        this.setBackgroundColor(Color.WHITE);
        // Each size is a dp value times this factor, cut to an int; at density 2.0 the bar is 80
        // px tall and each button 46 px square.
        float density = DeviceUtil.getCurrentDensity(mContext);
        mTitleLayout = new RelativeLayout(mContext);
        mTitleLayout.setBackgroundColor(TITLE_BG_COLOR);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, (int)(40 * density));
        mTitleLayout.setLayoutParams(lp);
        addView(mTitleLayout);

        // Width and height are equal, so the later params reuse preImgBtWidth for both dimensions.
        int preImgBtWidth = (int)(23 * density);
        int preImgBtHeight = (int)(23 * density);
        _previousBtn = new ImageView(mContext);
        RelativeLayout.LayoutParams previousParams = new RelativeLayout.LayoutParams(preImgBtWidth, preImgBtHeight);
        previousParams.addRule(RelativeLayout.CENTER_VERTICAL);
        // Back sits 10dp from the left and forward 43dp (10 margin, 23 wide, 10 gap); close and
        // reload mirror this from the right edge.
        previousParams.leftMargin = (int)(10 * density);
        _previousBtn.setBackgroundDrawable(CommonUtils.getBitmapDrawable(mContext, "jd_browser_back_active.png"));
        _previousBtn.setLayoutParams(previousParams);
        // Back starts hidden behind its inactive twin, while the forward pair has no starting
        // visibility, so both stay visible until updatePreviousNextState runs; the inactive image,
        // added later, draws on top.
        _previousBtn.setVisibility(View.INVISIBLE);
        mTitleLayout.addView(_previousBtn);

        _previousBtnInactive = new ImageView(mContext);
        // Shares previousParams with _previousBtn, so the two overlap exactly and only visibility
        // decides which one is seen.
        _previousBtnInactive.setLayoutParams(previousParams);
        _previousBtnInactive.setBackgroundDrawable(CommonUtils.getBitmapDrawable(mContext, "jd_browser_back_inactive.png"));
        mTitleLayout.addView(_previousBtnInactive);

        _nextBtn = new ImageView(mContext);
        RelativeLayout.LayoutParams nextBtParams = new RelativeLayout.LayoutParams(preImgBtWidth, preImgBtWidth);
        nextBtParams.addRule(RelativeLayout.CENTER_VERTICAL);
        nextBtParams.leftMargin = (int)(43 * density);
        _nextBtn.setLayoutParams(nextBtParams);
        _nextBtn.setBackgroundDrawable(CommonUtils.getBitmapDrawable(mContext, "jd_browser_forward_active.png"));
        mTitleLayout.addView(_nextBtn);

        _nextBtnInactive = new ImageView(mContext);
        // Reuses nextBtParams, so the forward pair overlaps exactly.
        _nextBtnInactive.setLayoutParams(nextBtParams);
        _nextBtnInactive.setBackgroundDrawable(CommonUtils.getBitmapDrawable(mContext, "jd_browser_forward_inactive.png"));
        mTitleLayout.addView(_nextBtnInactive);

        mCloseBt = new ImageView(mContext);
        RelativeLayout.LayoutParams closeBtParams = new RelativeLayout.LayoutParams(preImgBtWidth, preImgBtWidth);
        closeBtParams.addRule(RelativeLayout.CENTER_VERTICAL);
        // Right-aligned with a 10dp right margin, matching the back button's left inset.
        closeBtParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        closeBtParams.rightMargin = (int)(10 * density);
        mCloseBt.setBackgroundDrawable(CommonUtils.getBitmapDrawable(mContext, "jd_browser_close.png"));
        mCloseBt.setLayoutParams(closeBtParams);
        mTitleLayout.addView(mCloseBt);

        _updateBtn = new ImageView(mContext);
        RelativeLayout.LayoutParams updateBtParams = new RelativeLayout.LayoutParams(preImgBtWidth, preImgBtWidth);
        updateBtParams.addRule(RelativeLayout.CENTER_VERTICAL);
        updateBtParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        updateBtParams.rightMargin = (int)(43 * density);
        _updateBtn.setLayoutParams(updateBtParams);
        _updateBtn.setBackgroundDrawable(CommonUtils.getBitmapDrawable(mContext, "jd_browser_update_active.png"));
        mTitleLayout.addView(_updateBtn);

        _updateBtnInactive = new ImageView(mContext);
        // Reuses updateBtParams, so the reload pair overlaps exactly at 43dp from the right.
        _updateBtnInactive.setLayoutParams(updateBtParams);
        _updateBtnInactive.setBackgroundDrawable(CommonUtils.getBitmapDrawable(mContext, "jd_browser_update_inactive.png"));
        mTitleLayout.addView(_updateBtnInactive);

        _titleView = new TextView(mContext);
        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        titleParams.addRule(RelativeLayout.CENTER_VERTICAL);
        // 76dp equals 43 plus 23 plus 10, so the title clears the button pairs on both sides.
        titleParams.leftMargin = (int) (76 * density);
        titleParams.rightMargin = (int) (76 * density);
        _titleView.setTextColor(TITLE_TEXT_COLOR);
        _titleView.setLayoutParams(titleParams);
        // Long page titles stay on one line inside those margins.
        _titleView.setSingleLine();
        mTitleLayout.addView(_titleView);

        mWebView = new WebView(mContext);
        // After the fixed-height bar, MATCH_PARENT height in this vertical layout gives the
        // WebView all the remaining space.
        mWebView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(mWebView);
    }

    /**
     * Each getter returns a child built once in initView, so none is null after construction.
     */
    public ImageView get_previousBtn() {
        return _previousBtn;
    }

    public ImageView get_previousBtnInactive() {
        return _previousBtnInactive;
    }

    public ImageView get_nextBtn() {
        return _nextBtn;
    }

    public ImageView get_nextBtnInactive() {
        return _nextBtnInactive;
    }

    public ImageView getmCloseBt() {
        return mCloseBt;
    }

    public ImageView get_updateBtn() {
        return _updateBtn;
    }

    public ImageView get_updateBtnInactive() {
        return _updateBtnInactive;
    }

    public TextView get_titleView() {
        return _titleView;
    }

    public WebView getmWebView() {
        return mWebView;
    }
}

/*
 * General title bar whose layout holds several views: a title, left and right image buttons, a
 * right text button and a share image. It also has QR code and help icon glyphs, patient and
 * doctor buttons, and a RelativeLayout that is shown only in the PATIENT and DOCTOR modes. init
 * finds these views, gives the patient and doctor buttons opposite colors and sets the icon-font
 * glyphs. setMode then chooses which of them are visible for one of eight layouts. The
 * setOn...Listener methods hand each click target to the caller. setRightText, setRightTextStr and
 * setHelp change visibility outside setMode, so a later setMode call can undo them.
 */
package com.dalvatix.lincom.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvatix.lincom.R;

public class TitleBar extends FrameLayout {

	/**
	 * Each mode except PATIENT and DOCTOR sets the visibility of every widget, so switching to one
	 * of those six gives the same result whatever came before.
	 */
	public static enum TitleBarMode {
		TITLE_ONLY, BOTH_BUTTONS, LEFT_BUTTON, RIGHT_BUTTON, SHARE, PATIENT, DOCTOR, FIRST_PAGE
	}

	private String title;
	private TextView help;
	private TextView qrcode;
	private CheckedTextView titleTextView;
	private ImageButton rightButton;
	private Button rightText;
	private ImageButton leftButton;
	private RelativeLayout layout;
	private Button patientButton;
	private Button doctorButton;

	private ImageView shareImage;

	public ImageView getShareImage() {
		return shareImage;
	}

	/**
	 * Only the field is replaced; the view inflated in init stays in the hierarchy. Later setMode
	 * and setOnRightShareClickedListener calls act on the supplied view instead.
	 */
	public void setShareImage(ImageView shareImage) {
		this.shareImage = shareImage;
	}

	public Button getPatientButton() {
		return patientButton;
	}

	public Button getDoctorButton() {
		return doctorButton;
	}

	public TitleBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		View root = LayoutInflater.from(getContext()).inflate(
				R.layout.lincom_titlebar, this, false);

		titleTextView = (CheckedTextView) root.findViewById(R.id.title);

		rightButton = (ImageButton) root.findViewById(R.id.right);
		
		shareImage = (ImageView) root.findViewById(R.id.share);

		leftButton = (ImageButton) root.findViewById(R.id.left);
		// 文字按钮
		rightText = (Button) root.findViewById(R.id.rightText);
		layout = (RelativeLayout) root.findViewById(R.id.layout);
		
		patientButton = (Button) root.findViewById(R.id.search_patient);
		doctorButton = (Button) root.findViewById(R.id.search_doctor);
		// 患者按钮效果
		patientButton.setTextColor(getResources().getColor(R.color.app_color));
		patientButton.setBackgroundColor(getResources().getColor(R.color.white));
		// The doctor button gets the inverse of the patient button's colors, so the pair starts
		// visibly different; changing the colors afterwards is left to callers through the
		// getters.
		doctorButton.setTextColor(getResources().getColor(R.color.white));
		doctorButton.setBackgroundColor(getResources().getColor(R.color.app_color));
		
		// A transparent color replaces whatever background the layout gives the text button, so
		// only its text shows.
		rightText.setBackgroundResource(R.color.transparent);

		qrcode = (TextView) root.findViewById(R.id.qrcodeText);
		help = (TextView) root.findViewById(R.id.helpText);
		// One Typeface is shared by the QR code and help views, which display glyphs from this
		// font rather than ordinary text.
		Typeface iconfont = Typeface.createFromAsset(getContext().getAssets(),
				"iconfont.ttf");
		qrcode.setText(R.string.ziti_qrcode);
		qrcode.setTypeface(iconfont);
		help.setText(R.string.ziti_wenhao);
		help.setTypeface(iconfont);
		addView(root);

	}

	public void setMode(TitleBarMode mode) {
		this.mode = mode;
		// The share image is reset before the switch, so leaving SHARE for any other mode hides
		// it.
		shareImage.setVisibility(View.GONE);
		switch (mode) {
		case TITLE_ONLY:
			titleTextView.setVisibility(View.VISIBLE);
			rightButton.setVisibility(View.GONE);
			leftButton.setVisibility(View.GONE);
			qrcode.setVisibility(View.GONE);
			help.setVisibility(View.GONE);
			rightText.setVisibility(View.GONE);
			patientButton.setVisibility(View.GONE);
			doctorButton.setVisibility(View.GONE);
			layout.setVisibility(View.GONE);
			break;
		case BOTH_BUTTONS:
			titleTextView.setVisibility(View.VISIBLE);
			rightButton.setVisibility(View.VISIBLE);
			leftButton.setVisibility(View.VISIBLE);
			qrcode.setVisibility(View.GONE);
			help.setVisibility(View.GONE);
			rightText.setVisibility(View.GONE);
			patientButton.setVisibility(View.GONE);
			doctorButton.setVisibility(View.GONE);
			layout.setVisibility(View.GONE);
			break;
		case LEFT_BUTTON:
			titleTextView.setVisibility(View.VISIBLE);
			rightButton.setVisibility(View.GONE);
			leftButton.setVisibility(View.VISIBLE);
			qrcode.setVisibility(View.GONE);
			help.setVisibility(View.GONE);
			rightText.setVisibility(View.GONE);
			patientButton.setVisibility(View.GONE);
			doctorButton.setVisibility(View.GONE);
			layout.setVisibility(View.GONE);
			break;
		case RIGHT_BUTTON:
			titleTextView.setVisibility(View.VISIBLE);
			rightButton.setVisibility(View.VISIBLE);
			leftButton.setVisibility(View.GONE);
			qrcode.setVisibility(View.GONE);
			help.setVisibility(View.GONE);
			rightText.setVisibility(View.GONE);
			patientButton.setVisibility(View.GONE);
			doctorButton.setVisibility(View.GONE);
			layout.setVisibility(View.GONE);
			break;
		// SHARE is the only mode that shows shareImage. Every other mode leaves it hidden.
		case SHARE:
			titleTextView.setVisibility(View.VISIBLE);
			rightButton.setVisibility(View.GONE);
			leftButton.setVisibility(View.VISIBLE);
			shareImage.setVisibility(View.VISIBLE);
			qrcode.setVisibility(View.GONE);
			help.setVisibility(View.GONE);
			rightText.setVisibility(View.GONE);
			patientButton.setVisibility(View.GONE);
			doctorButton.setVisibility(View.GONE);
			layout.setVisibility(View.GONE);
			break;


		// PATIENT and DOCTOR do not touch leftButton, which keeps whatever visibility the
		// previous mode gave it.
		case PATIENT:
			// The title gives way to the RelativeLayout, which only PATIENT and DOCTOR make
			// visible.
			titleTextView.setVisibility(View.GONE);
			rightButton.setVisibility(View.VISIBLE);
			qrcode.setVisibility(View.GONE);
			help.setVisibility(View.GONE);
			rightText.setVisibility(View.GONE);
			layout.setVisibility(View.VISIBLE);
			patientButton.setVisibility(View.VISIBLE);

			doctorButton.setVisibility(View.VISIBLE);
			break;
		case DOCTOR:
			titleTextView.setVisibility(View.GONE);
			rightButton.setVisibility(View.GONE);
			qrcode.setVisibility(View.GONE);
			help.setVisibility(View.GONE);
			// DOCTOR shows the text button with the service_add string in place of the right image
			// button.
			rightText.setVisibility(View.VISIBLE);
			rightText.setText(getResources().getString(
					R.string.service_add));
			patientButton.setVisibility(View.VISIBLE);
			doctorButton.setVisibility(View.VISIBLE);
			layout.setVisibility(View.VISIBLE);

			break;
		// FIRST_PAGE is the only mode that shows the QR code and help glyphs, and it hides both
		// side buttons.
		case FIRST_PAGE:
			titleTextView.setVisibility(View.VISIBLE);
			rightButton.setVisibility(View.GONE);
			leftButton.setVisibility(View.GONE);
			qrcode.setVisibility(View.VISIBLE);
			help.setVisibility(View.VISIBLE);
			rightText.setVisibility(View.GONE);
			patientButton.setVisibility(View.GONE);
			doctorButton.setVisibility(View.GONE);
			layout.setVisibility(View.GONE);

			break;

		}
	}

	private TitleBarMode mode;

	/**
	 * 左上角点击键的监听
	 * 
	 * @param listener
	 */
	public void setOnLeftButtonClickedListener(View.OnClickListener listener) {
		leftButton.setOnClickListener(listener);
	}

	// 右上角点击键的监听
	public void setOnRightButtonClickedListener(View.OnClickListener listener) {
		rightButton.setOnClickListener(listener);
	}

	// 右上方的点击键的监听
	public void setOnRightTextClickedListener(View.OnClickListener listener) {
		rightText.setOnClickListener(listener);
	}
		
	// 右上方的分享监听
	public void setOnRightShareClickedListener(View.OnClickListener listener) {
		shareImage.setOnClickListener(listener);
	}

	// 二维码
	public void setOnQrcodeClickedListener(View.OnClickListener listener) {
		qrcode.setOnClickListener(listener);
	}

	// 帮助
	public void setOnHelpClickedListener(View.OnClickListener listener) {
		help.setOnClickListener(listener);
	}

	public void setOnPatientClickedListener(View.OnClickListener listener) {
		patientButton.setOnClickListener(listener);
	}

	public void setOnDoctorClickedListener(View.OnClickListener listener) {
		doctorButton.setOnClickListener(listener);
	}

	/**
	 * 设置右上方图标
	 * 
	 * @param resId
	 *            图标
	 */
	public void setRightBackground(int resId) {
		rightButton.setBackgroundResource(resId);
	}

	/**
	 * Swaps the right image button for the text button without changing the mode. For example,
	 * after setMode(RIGHT_BUTTON) this shows the text, but calling setMode(RIGHT_BUTTON) again
	 * restores the image button and hides the text.
	 */
	public void setRightText(int resId) {

		rightButton.setVisibility(GONE);
		rightText.setText(resId);
		rightText.setVisibility(VISIBLE);

	}

	public void setRightTextStr(String text) {
		rightButton.setVisibility(GONE);
		rightText.setText(text);
		rightText.setVisibility(VISIBLE);
	}
	
	// 帮助
	public void setHelp(String text) {
		// Replaces the help glyph with the caller's text at 16sp and hides rightText; the icon
		// typeface set in init stays on the view.
		help.setText(text);
		help.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
		help.setVisibility(VISIBLE);
		rightText.setVisibility(GONE);
	}

	/**
	 * 右上角文字
	 *
	 * 
	 */
	public Button getRightText() {
		return rightText;
	}

	/**
	 * 左上角btn
	 * 
	 */
	public ImageButton getLeftButton() {
		return leftButton;
	}

	/**
	 * 
	 * @return 二维码文字
	 */
	public TextView getQrcode() {
		return qrcode;
	}

	/**
	 * 
	 * @return 求助文字
	 */
	public TextView getHelp() {
		return help;
	}

	// 设置title
	public void setTitle(String title) {
		this.title = title;
		titleTextView.setText(title);
	}

	private int addressTag;

	public int getAddressTag() {
		return addressTag;
	}

	/**
	 * The tag is stored only so callers can read it back; it has no effect on any view.
	 */
	public void setAddressTag(int tag) {
		this.addressTag = tag;
	}

}

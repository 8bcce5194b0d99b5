/*
 * Shows, creates or edits one member of a family tree, choosing the mode from the launching
 * intent's type extra (show, insert or update). The other intent extras set the relation, sex,
 * generation and related ids, and verifyStatus uses them to pick the title-bar controls and either
 * load the profile from the server or prefill sex, reviser and time. Pressing the right text
 * validates the form, may first upload the picked avatar's original and cropped images, then posts
 * an update (updateTemp) or an insert (insertPerson followed by createRelation). The right icon
 * opens a popup that toggles edit mode, unbinds a relation or removes a node. The flags isEditing
 * and isCreating, the upImage list and the saveFailed runnable are shared between the click
 * handlers and the network callbacks.
 */
package com.elnero.cloud.activity.family;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnero.cloud.R;
import com.elnero.cloud.activity.PhotoViewerActivity;
import com.elnero.cloud.base.BaseActivity;
import com.elnero.commonality.bean.TreeBean;
import com.elnero.commonality.glide.GlideUtils;
import com.elnero.commonality.modle.OnReturnListener;
import com.elnero.commonality.okhttp.CustomAsyncTasks;
import com.elnero.commonality.popwindow.CustomPopWindow;
import com.elnero.commonality.popwindow.adapter.PopWindowAdapter;
import com.elnero.commonality.popwindow.bean.PopWindowBean;
import com.elnero.commonality.service.AsyncHttpConnect;
import com.elnero.commonality.service.HttpListener;
import com.elnero.commonality.service.HttpParam;
import com.elnero.commonality.utils.DateUtil;
import com.elnero.commonality.utils.ErrorDialog;
import com.elnero.commonality.utils.FileTool;
import com.elnero.commonality.utils.LoaderUtils;
import com.elnero.commonality.utils.MemberProfileUtil;
import com.elnero.commonality.view.CustomEditTextView;
import com.elnero.commonality.view.DateInputView;
import com.elnero.commonality.view.MyGridView;
import com.elnero.commonality.view.StatusBarLayout;
import com.gy.yongyong.media.selector.config.MediaSelectorBuild;
import com.gy.yongyong.media.selector.config.MediaSelectorCompleteCallBack;
import com.gy.yongyong.media.selector.config.MediaType;
import com.gy.yongyong.media.selector.entity.MediaEntity;
import com.gy.yongyong.media.selector.glide.GlideKitImpl;
import com.gy.yongyong.media.selector.tool.FileUtil;
import com.tencent.qcloud.tim.uikit.utils.ToastUtil;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles both view clicks and title-bar clicks, through two onClick overloads that take a View
 * and an int position.
 */
public class FamilyAddKinsfolkActivity extends BaseActivity implements View.OnClickListener,
		StatusBarLayout.OnStatusBarLayoutItemClickListener {
	/**
	 * Used only by the log call in onResume.
	 */
	private String TAG = FamilyAddKinsfolkActivity.class.getSimpleName();
	private StatusBarLayout barLayout;//头部标题
	private ImageView pictureImageView;//头像
	private EditText nameInputEditText;//名字
	private TextView sexTextView;//性别
	/**
	 * A value of 1 shows the sex as male and any other value shows female; only update mode reads
	 * it.
	 */
	private int temporarySex = 1;//临时性别
	private DateInputView birthdayInputView;//生日
	private DateInputView dieInputView;//死亡日期
	private CustomEditTextView infantEditText;//小名
	private CustomEditTextView placeOfDomicileEditText;//出生地
	private CustomEditTextView placeCityEditText;//定居地
	private EditText introductionEditText;//个人简介
	private TextView addMultimediaTextView;//时间轴信息
	/**
	 * Set by confirming the popup's edit entry and cleared by the back key, by clearStatus and by
	 * the cancel entry. settingInput branches on this field, and insertPerson sends action 2 while
	 * it is true and action 1 otherwise.
	 */
	private boolean isEditing = false;//是否在编辑中
	/**
	 * Index 0 holds the selector's original path and index 1 the cropped or compressed path.
	 * Images are uploaded only when both are non-empty.
	 */
	private String[] picturePath = new String[2];//图片
	/**
	 * Collects the uploaded URLs, with the original's URL kept at index 0 and the cropped one at
	 * index 1. Cleared at the start of every save.
	 */
	private List<String> upImage = new ArrayList<>();//网络图片
	/**
	 * Filled from the loaded profile's userId. The popup offers delete only when it equals the
	 * current user's id.
	 */
	private String whoId;//被点击人的ID
	/**
	 * Read from the "directid" extra and sent as the userId field when a node is removed.
	 */
	private String paralleldirectid;
	/**
	 * Stops a second save request from starting while one is still running.
	 */
	private boolean isCreating = false;//是否正在创建；
	//保存失败：可再次保存
	private Runnable saveFailed = new Runnable() {
		@Override
		public void run() {
			isCreating = false;
			barLayout.setRightTextEnabled(true);
		}
	};
	/**
	 * Together with a non-empty father, this lets the popup offer the unbind entry.
	 */
	private boolean isAncestors = false;//是否是祖先
	/**
	 * Screen modes. Insert is the default when the caller passes no type.
	 */
	public static final int FAMILY_ADD_KINSFOLK_SHOW = 101;
	public static final int FAMILY_ADD_KINSFOLK_INSERT = 102;
	public static final int FAMILY_ADD_KINSFOLK_UPDATE = 103;
	/**
	 * Intent extra keys that the caller uses to pass data into this screen.
	 */
	public static final String FAMILY_ADD_KINSFOLK_USER_KEY = "kinsfolk_user";//下个界面获取成员的userId
	public static final String FAMILY_ADD_KINSFOLK_RELATION_KEY = "kinsfolk_relation";//传递关系
	public static final String FAMILY_ADD_KINSFOLK_TYPE_KEY = "kinsfolk_type";//类型
	public static final String FAMILY_ADD_KINSFOLK_FATHER_KEY = "kinsfolk_father";//父亲数据数据
	public static final String FAMILY_ADD_KINSFOLK_SERIAL_KEY = "kinsfolk_serial";//代数
	public static final String FAMILY_ADD_KINSFOLK_SPOUSE_KEY = "kinsfolk_spouse";//是否配偶
	public static final String FAMILY_ADD_KINSFOLK_SEX = "kinsfolk_sex";//性别
	private int type;//跳转类型
	/**
	 * The remote thumbnail URL. While it starts with http and the screen is not editing, tapping
	 * the avatar opens a viewer instead of the picker.
	 */
	private String networkPicture;//网络图片
	/**
	 * Only checked for null in show mode, where it helps decide whether the more-menu icon is
	 * shown.
	 */
	private TreeBean copyFlag;//父亲数据
	/**
	 * Id of the member this screen is about. Saving does nothing while it is empty, and it is sent
	 * as whoId, deathUserId or relation user id depending on the request.
	 */
	private String userId;//下个界面获取成员的userId
	private String relation;//下个界面传递的关系
	private CustomPopWindow mCustomPopWindow;//弹窗
	private TextView personTextView;
	private TextView dataTextView;
	private TextView serialTextView;
	private RelativeLayout serialBackground;
	/**
	 * Read from the "father" extra and sent as the relation user id when unbinding a father
	 * relation.
	 */
	private String father;
	/**
	 * Defaults to 1 when the extra is missing, and the value 1 hides the unbind entry.
	 */
	private int status;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.family_add_kinsfolk);
		// Views must be bound before the generation row below and verifyStatus use them.
		initView();
		/*----------------------------初始值---------------------------------*/
		userId = getIntent().getStringExtra(FAMILY_ADD_KINSFOLK_USER_KEY);
		relation = getIntent().getStringExtra(FAMILY_ADD_KINSFOLK_RELATION_KEY);
		type = getIntent().getIntExtra(FAMILY_ADD_KINSFOLK_TYPE_KEY, FAMILY_ADD_KINSFOLK_INSERT);
		temporarySex = getIntent().getIntExtra(FAMILY_ADD_KINSFOLK_SEX, 1);
		copyFlag = (TreeBean) getIntent().getSerializableExtra(FAMILY_ADD_KINSFOLK_FATHER_KEY);
		int serialNumber = getIntent().getIntExtra(FAMILY_ADD_KINSFOLK_SERIAL_KEY, 0);
		// Defaults to true, so the generation row stays hidden unless the caller passes false
		// explicitly.
		boolean isSpouse = getIntent().getBooleanExtra(FAMILY_ADD_KINSFOLK_SPOUSE_KEY, true);
		status = getIntent().getIntExtra("status", 1);
		father = getIntent().getStringExtra("father");
		isAncestors = getIntent().getBooleanExtra("isAncestors", false);
		paralleldirectid = getIntent().getStringExtra("directid");
		/*-------------------------------代数摆设-------------------------------*/
		if (!isSpouse) {
			// For example, a serial number of 3 gives the label "第3代". When no serial is passed it
			// shows 0.
			serialBackground.setVisibility(View.VISIBLE);
			serialTextView.setText("第" + serialNumber + "代");
		} else {
			// For spouses the generation row stays hidden and the sex row gets a top margin of 5
			// instead. Layout margins are in pixels.
			RelativeLayout sex = findViewById(R.id.family_add_kinsfolk_sex_bg);
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) sex.getLayoutParams();
			params.topMargin = 5;
			sex.setLayoutParams(params);
		}
		//验证状态
		verifyStatus();
	}

	/**
	 * 初始化布局
	 */
	private void initView() {
		/*-------------------------布局---------------------------------*/
		barLayout = findViewById(R.id.family_add_kinsfolk_status);
		pictureImageView = findViewById(R.id.family_add_kinsfolk_picture);
		nameInputEditText = findViewById(R.id.family_add_kinsfolk_name_input);
		sexTextView = findViewById(R.id.family_add_kinsfolk_sex);
		birthdayInputView = findViewById(R.id.family_add_kinsfolk_birthday);
		dieInputView = findViewById(R.id.family_add_kinsfolk_die);
		infantEditText = findViewById(R.id.family_add_kinsfolk_infant);
		placeOfDomicileEditText = findViewById(R.id.family_add_kinsfolk_place_of_domicile);
		placeCityEditText = findViewById(R.id.family_add_kinsfolk_place_city);
		introductionEditText = findViewById(R.id.family_add_kinsfolk_introduction);
		addMultimediaTextView = findViewById(R.id.family_add_kinsfolk_multimedia);
		TextView essayTextView = findViewById(R.id.family_add_kinsfolk_essay);//日志
		TextView photoTextView = findViewById(R.id.family_add_kinsfolk_photo);//相册
		TextView musicTextView = findViewById(R.id.family_add_kinsfolk_music);//音乐
		TextView videoTextView = findViewById(R.id.family_add_kinsfolk_video);//视频
		personTextView = findViewById(R.id.family_add_kinsfolk_person);//修订人
		dataTextView = findViewById(R.id.family_add_kinsfolk_time);//修订时间
		serialTextView = findViewById(R.id.family_add_kinsfolk_serial);//代数
		serialBackground = findViewById(R.id.family_add_kinsfolk_serial_bg);//背景
		/*------------------------初始状态----------------------------*/
		//设置标题栏状态
		barLayout.setRightGroupIconHind(View.GONE);
		// Both right-hand controls start hidden, and verifyStatus or settingInput reveals one of
		// them.
		barLayout.setRightGroupTvHind(View.GONE);
		//设置外部监听
		barLayout.setOnItemClickListener(this);
		//设置点击事件
		pictureImageView.setOnClickListener(this);//头像
		essayTextView.setOnClickListener(this);//日志
		photoTextView.setOnClickListener(this);//相册
		musicTextView.setOnClickListener(this);//音乐
		videoTextView.setOnClickListener(this);//视频
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		/*----------------------检测退出键-----------------------------*/
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// While editing, back leaves edit mode and the screen stays open. Returning true
			// consumes the key.
			if (isEditing) {
				isEditing = false;//编辑状态时退出键
				settingInput(false);//设置禁止属性
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 验证状态
	 */
	private void verifyStatus() {
		/*---------------------根据类型设置不同属性---------------------------*/
		switch (type) {
			// Show mode loads an existing member. The more-menu icon appears when the relation is
			// father, or when copyFlag is set and IS_FATHER_FAMILY is 0, but never when
			// IS_FATHER_FAMILY is 1.
			case FAMILY_ADD_KINSFOLK_SHOW: {//点击展开的界面
				barLayout.setRightGroupTvHind(View.GONE);
				// By operator precedence this reads as (relation is father) OR (copyFlag not null
				// AND IS_FATHER_FAMILY == 0).
				if ((!TextUtils.isEmpty(relation) && TextUtils.equals("父亲", relation)) ||
						copyFlag != null && FamilyActivity.IS_FATHER_FAMILY == 0) {//如果是父亲，启动编辑菜单
					if (FamilyActivity.IS_FATHER_FAMILY != 1) {
						barLayout.setRightGroupIconHind(View.VISIBLE);//显示更多菜单
					}
				}
				// Fills the fields asynchronously. Until it returns, whoId stays null, so the
				// popup offers no delete entry.
				loadProfile();//检索资料
			}
			break;
			// Insert mode starts with empty fields and shows the done text straight away, so the
			// user can type and save without entering edit mode first.
			case FAMILY_ADD_KINSFOLK_INSERT: {//插入新节点的界面
				//添加右上角编辑按钮，用户直接编辑
				if (FamilyActivity.IS_FATHER_FAMILY != 1) {
					barLayout.setRightGroupTvHind(View.VISIBLE);
				}
				/*-----------------------匹配性别------------------------------*/
				if (!TextUtils.isEmpty(relation)) {
					// Male is the default for any relation not listed, such as son or husband. For
					// example, "妹妹" matches the sister case and sets "女".
					String string = "男";
					switch (relation) {
						case "姐姐":
						case "妹妹":
							string = "女";
							break;
						case "哥哥":
						case "弟弟":
							string = "男";
							break;
						case "女儿":
						case "妻子":
							string = "女";
							break;
						case "父亲":
							string = "男";
							break;
					}
					sexTextView.setText(string);//设置性别
				}
				// A new record has no server history yet, so the reviser is the current user and
				// the time is now.
				String person = "修订人:" + MemberProfileUtil.getInstance().getRealName();//获取自己名字
				personTextView.setText(person);//修订人
				String dateString = DateUtil.getCurrentTime();//获取当前时间
				dataTextView.setText(dateString);//修订时间
			}
			break;
			// Update mode takes the sex from the intent instead of the server, and keeps the same
			// reviser and time prefill as insert.
			case FAMILY_ADD_KINSFOLK_UPDATE: {//编辑父系时界面
				if (temporarySex == 1) {
					sexTextView.setText("男");//设置男
				} else {
					sexTextView.setText("女");//设置女
				}
				if (FamilyActivity.IS_FATHER_FAMILY != 1) {
					barLayout.setRightGroupTvHind(View.VISIBLE);
				}
				String person = "修订人:" + MemberProfileUtil.getInstance().getRealName();//获取自己名字
				personTextView.setText(person);//修订人
				String dateString = DateUtil.getCurrentTime();//获取当前时间
				dataTextView.setText(dateString);//修订时间
			}
			break;
		}
	}

	/**
	 * 初始化弹窗数据
	 *
	 * @return
	 */
	private List<PopWindowBean> initWindowData() {
		/*--------------------初始数据---------------------------*/
		List<PopWindowBean> data = new ArrayList<>();
		/*-------------------编辑状态匹配不同的属性---------------------*/
		if (isEditing) {
			// Entry id 1 is always present. Its title is cancel-edit while editing and edit
			// otherwise, and the menu handler toggles on the id, not on the title.
			PopWindowBean bean = new PopWindowBean();
			bean.setId(1);
			bean.setUrl(0);
			bean.setTitle("取消编辑");
			data.add(bean);
		} else {
			PopWindowBean bean = new PopWindowBean();
			bean.setId(1);
			bean.setUrl(0);
			bean.setTitle("编辑");
			data.add(bean);
		}
		// Unbind (id 2) needs IS_FATHER_FAMILY other than 1, status other than 1, and either an
		// ancestor with a known father or a spouse, son or daughter relation. By precedence,
		// isAncestors pairs only with the father check.
		if (FamilyActivity.IS_FATHER_FAMILY != 1 && status != 1 &&
				(isAncestors && !TextUtils.isEmpty(father) || TextUtils.equals(relation, "妻子")
				|| TextUtils.equals(relation, "丈夫") || TextUtils.equals(relation, "儿子") || TextUtils.equals(relation, "女儿"))) {
			PopWindowBean bean = new PopWindowBean();
			bean.setId(2);
			bean.setUrl(0);
			bean.setTitle("断连");
			data.add(bean);
		} else {
			// When unbind is not offered, delete (id 3) appears only if the loaded member's userId
			// equals the current user's id as a string.
			if (TextUtils.equals(whoId, String.valueOf(MemberProfileUtil.getInstance().getUsid()))) {
				PopWindowBean bean = new PopWindowBean();
				bean.setId(3);
				bean.setUrl(0);
				bean.setTitle("删除");
				data.add(bean);
			}
		}

		return data;
	}

	/**
	 * 设置是否需要编辑
	 *
	 * @param isEnabled true 开启编辑 false 不需要编辑
	 */
	private void settingInput(boolean isEnabled) {
		/*-------------------------设置输入信息----------------------------*/
		nameInputEditText.setEnabled(isEnabled);
		// Enables or disables every text and date input. The sex label is never toggled here.
		birthdayInputView.setYearEnabled(isEnabled);
		dieInputView.setYearEnabled(isEnabled);
		infantEditText.setEnabled(isEnabled);
		placeOfDomicileEditText.setEnabled(isEnabled);
		placeCityEditText.setEnabled(isEnabled);
		introductionEditText.setEnabled(isEnabled);
		// Branches on the isEditing field, not on the parameter, so callers set isEditing before
		// calling.
		if (isEditing) {
			//编辑模式
			if (FamilyActivity.IS_FATHER_FAMILY != 1) {
				barLayout.setRightGroupTvHind(View.VISIBLE);//显示资料完成按钮
			}
			barLayout.setRightGroupIconHind(View.GONE);//隐藏更多按钮
			addMultimediaTextView.setText("添加资料");
			// Hints are replaced only on empty fields, so text that is already filled in stays
			// untouched.
			if (TextUtils.isEmpty(infantEditText.getText().toString())) {
				infantEditText.setHint("点击修改");
			}
			if (TextUtils.isEmpty(placeOfDomicileEditText.getText().toString())) {
				placeOfDomicileEditText.setHint("点击修改");
			}
			if (TextUtils.isEmpty(placeCityEditText.getText().toString())) {
				placeCityEditText.setHint("点击修改");
			}
		} else {
			//非编辑模式
			barLayout.setRightGroupTvHind(View.GONE);//隐藏资料完成按钮
			if (FamilyActivity.IS_FATHER_FAMILY != 1) {
				barLayout.setRightGroupIconHind(View.VISIBLE);//显示更多按钮
			}
			/*--------------------------判断性别来修改资料标题---------------------------------*/
			if (TextUtils.equals("男", sexTextView.getText())) {
				// The data title follows the current sex label text, so the label must be set
				// before leaving edit mode.
				addMultimediaTextView.setText("他的资料");
			} else {
				addMultimediaTextView.setText("她的资料");
			}
			if (TextUtils.isEmpty(infantEditText.getText().toString())) {
				infantEditText.setHint("未填写");
			}
			if (TextUtils.isEmpty(placeOfDomicileEditText.getText().toString())) {
				placeOfDomicileEditText.setHint("未填写");
			}
			if (TextUtils.isEmpty(placeCityEditText.getText().toString())) {
				placeCityEditText.setHint("未填写");
			}
		}
	}

	/**
	 * 清除编辑状态
	 */
	private void clearStatus() {
		// Called after a successful edit save or a failed save in edit mode. It hides the done
		// text and shows the more icon unless IS_FATHER_FAMILY is 1.
		isEditing = false;
		settingInput(false);
		barLayout.setRightGroupTvHind(View.GONE);
		if (FamilyActivity.IS_FATHER_FAMILY != 1) {
			barLayout.setRightGroupIconHind(View.VISIBLE);
		}
	}

	@Override
	public void onClick(int location) {
		/*-------------------------标题栏点击事件----------------------------------*/
		switch (location) {
			case StatusBarLayout.STATUS_BAR_LAYOUT_CLICK_LEFT_ICON:
				finish();//返回按钮
				break;
			case StatusBarLayout.STATUS_BAR_LAYOUT_CLICK_RIGHT_TEXT://完成按钮
				/*---------------------提交信息-------------------------------------*/
				if (TextUtils.isEmpty(userId)) return;
				// Name is the only required field. Saving also returns silently before this when
				// userId is empty.
				if (TextUtils.isEmpty(nameInputEditText.getText().toString())) {
					ToastUtil.toastShortMessage("名字不能为空");
					return;
				}
				// The death check runs only when a death date is given and is not "0.0.0". The
				// inputs are compared with String.compareTo, and a positive result rejects the
				// save.
				if (!TextUtils.isEmpty(dieInputView.getInput()) && !TextUtils.equals("0.0.0", dieInputView.getInput())) {
					if (birthdayInputView.getInput().compareTo(dieInputView.getInput()) > 0) {
						ToastUtil.toastShortMessage("生日不得大于死亡日期");
						return;
					}
				}

				// The button is disabled before the isCreating check, so a second tap during a
				// save only disables it again and returns.
				barLayout.setRightTextEnabled(false);
				if (isCreating) return;
				isCreating = true;
				LoaderUtils.loader(this, "保存中...");
				// Cleared so that a retried save does not append to URLs left from an earlier
				// attempt.
				upImage.clear();
				/*------------------------判断是哪种状态--------------------------------*/
				if (type == FAMILY_ADD_KINSFOLK_UPDATE) {//提交文件更新
					// Both paths must be present to upload. Otherwise the update goes out with
					// upImage empty and no image fields.
					if (!TextUtils.isEmpty(picturePath[0]) && !TextUtils.isEmpty(picturePath[1])) {
						for (int i = 0; i < picturePath.length; i++) {
							final int index = i;
							FileTool.getInstance().upload(picturePath[i], new FileTool.FileToolUploadingCallBank() {
								@Override
								public void onSuccess(String url) {
									// An empty URL is treated as a failed upload.
									if (TextUtils.isEmpty(url)) {
										onFailed(url);
										return;
									}
									// Locked because the two callbacks may finish in any order.
									// Index 0 inserts at the front and index 1 appends, so a
									// cropped URL arriving first as [crop] becomes [orig, crop]
									// once the original lands.
									synchronized (upImage) {
										//原图在前，裁剪图在后，不论哪个先上传完
										upImage.add(index == 0 ? 0 : upImage.size(), url);
										// Only the callback that completes the pair goes on, so
										// updateTemp runs once per save.
										if (upImage.size() != 2) return;
									}
									updateTemp();//更新父系
								}

								@Override
								public void onFailed(String error) {
									// Closes the loader and re-enables saving. picturePath is
									// kept, so the next save uploads again.
									LoaderUtils.closeLoader();
									runOnUiThread(saveFailed);
								}

								@Override
								public void onProgress(int progress) {

								}
							});
						}
					} else {
						updateTemp();//更新父系
					}
				} else {//提交文件添加
					// Same two-upload flow as update mode, ending in insertPerson.
					if (!TextUtils.isEmpty(picturePath[0]) && !TextUtils.isEmpty(picturePath[1])) {
						for (int i = 0; i < picturePath.length; i++) {
							final int index = i;
							FileTool.getInstance().upload(picturePath[i], new FileTool.FileToolUploadingCallBank() {
								@Override
								public void onSuccess(String url) {
									if (TextUtils.isEmpty(url)) {
										onFailed(url);
										return;
									}
									synchronized (upImage) {
										//原图在前，裁剪图在后，不论哪个先上传完
										upImage.add(index == 0 ? 0 : upImage.size(), url);
										if (upImage.size() != 2) return;
									}
									insertPerson();//添加子系节点
								}

								@Override
								public void onFailed(String error) {
									LoaderUtils.closeLoader();
									runOnUiThread(saveFailed);
								}

								@Override
								public void onProgress(int progress) {

								}
							});
						}
					} else {
						insertPerson();//添加子系节点
					}
				}
				break;
			// Builds a fresh popup on every tap, so its entries reflect the current isEditing,
			// whoId and relation.
			case StatusBarLayout.STATUS_BAR_LAYOUT_CLICK_RIGHT_ICON://添加弹窗
				LayoutInflater inflater = LayoutInflater.from(this);
				View view = inflater.inflate(R.layout.popwindow, null);
				List<PopWindowBean> data = initWindowData();//编辑弹窗数据
				MyGridView gridView = view.findViewById(R.id.pop_window_item);
				PopWindowAdapter adapter = new PopWindowAdapter(this,
						new OnReturnListener() {
							@Override
							public void onPostDate(int position, int flag) {
								if (mCustomPopWindow != null && mCustomPopWindow.isShow()) {
									mCustomPopWindow.dissmiss();
								}
								// The position indexes the same list that was handed to the
								// adapter, and the action is chosen by the entry id.
								PopWindowBean popWindowBean = data.get(position);
								switch (popWindowBean.getId()) {
									case 1://编辑
										// If already editing, this leaves edit mode at once.
										// Otherwise a confirm dialog comes first.
										if (isEditing) {
											isEditing = false;
											settingInput(false);
										} else {
											ErrorDialog.getInstance().showError(FamilyAddKinsfolkActivity.this,
													"系统只保存最后一次修改数据，确认要修改吗？",
													null, new ErrorDialog.ErrorDialogConfirmListener() {
														@Override
														public void onConfirm(boolean isConfirm) {
															if (isConfirm) {
																isEditing = true;
																// settingInput(true) runs after these calls and sets
																// the done text and more icon again by its own
																// rules, so its settings are the ones that stay.
																barLayout.setRightGroupTvHind(View.GONE);
																if (FamilyActivity.IS_FATHER_FAMILY != 0) {
																	barLayout.setRightGroupIconHind(View.VISIBLE);
																}
																settingInput(true);
															}
														}
													});
										}
										break;
									case 2://断连
										// The spouse warning names only the person. Other
										// relations warn about the relatives beyond them.
										if (TextUtils.equals(relation, "妻子") || TextUtils.equals(relation, "丈夫")) {
											String string = "断连后，" + nameInputEditText.getText().toString() + "将不再出现在家谱中！且不可恢复！确认断连吗？";
											ErrorDialog.getInstance().showError(FamilyAddKinsfolkActivity.this,
													string,
													null, new ErrorDialog.ErrorDialogConfirmListener() {
														@Override
														public void onConfirm(boolean isConfirm) {
															if (isConfirm) {
																unBingRelation();//删除
															}
														}
													});
										} else {
											// Children remove the relatives below them ("以下").
											// Every other non-spouse relation removes those above
											// ("以上").
											String direction = "以上";
											if (isChildren(relation)) {
												direction = "以下";
											}
											String string = "断连后，" + nameInputEditText.getText().toString() +
													direction + "的亲人将不再出现在家谱中！且不可恢复！确认断连吗？";
											ErrorDialog.getInstance().showError(FamilyAddKinsfolkActivity.this,
													string,
													null, new ErrorDialog.ErrorDialogConfirmListener() {
														@Override
														public void onConfirm(boolean isConfirm) {
															if (isConfirm) {
																unBingRelation();//删除
															}
														}
													});
										}
										break;
									case 3://删除
										// Checks the ownership again before removing, the same
										// check that decided whether the entry was shown.
										if (!TextUtils.isEmpty(whoId) && TextUtils.equals(whoId, String.valueOf(MemberProfileUtil.getInstance().getUsid()))) {
											removeNode();
										}
										break;
								}
							}
						},
						data,
						R.layout.popwindow_xq_item,
						new int[]{
								R.id.pop_window_xq_view,
								R.id.pop_window_xq_menu,
								R.id.pop_window_xq_image,
								R.id.pop_window_xq_title,
						}
				);
				gridView.setAdapter(adapter);
				//showAsDropDown会自动调整位置， showAtLocation需要手动计算位置
				mCustomPopWindow = new CustomPopWindow
						.PopupWindowBuilder(this)
						.setView(view)
						.create()
						.showAsDropDown(barLayout.getRightGroupIconIv(), 0, 10);
				break;
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.family_add_kinsfolk_picture://头像
				// A remote avatar opens the photo viewer with a one-item list and index 1, but
				// only while not editing.
				if (!TextUtils.isEmpty(networkPicture) && networkPicture.startsWith("http") && !isEditing) {
					List<String> list = new ArrayList<>();
					list.add(networkPicture);
					Intent intent = new Intent(this, PhotoViewerActivity.class);
					intent.putExtra("index", 1);
					intent.putExtra("list", (Serializable) list);
					startActivity(intent);
				} else {
					// Picking a new avatar is allowed only while editing or in insert or update
					// mode. In show mode outside editing the tap is ignored.
					if (!isEditing && type != FAMILY_ADD_KINSFOLK_INSERT && type != FAMILY_ADD_KINSFOLK_UPDATE) {
						return;
					}
					MediaSelectorBuild.create(this)
							.setMediaType(MediaType.ofImage())//图片
							.setCamera(true)//允许拍照
							.setClipping(true)//允许裁剪
							.setOnly(true)//是否是单选
							.setCompleteCallBack(new MediaSelectorCompleteCallBack() {
								@Override
								public void onComplete(List<MediaEntity> list) {
									// Single selection, so only the first entity is read.
									if (list == null) return;
									MediaEntity entity = list.get(0);
									picturePath[0] = entity.getPath();
									// The cropped path is preferred and the compressed path is the
									// fallback. If both are empty, index 1 keeps its earlier
									// value.
									if (!TextUtils.isEmpty(entity.getCutPath())) {
										picturePath[1] = entity.getCutPath();
									} else if (!TextUtils.isEmpty(entity.getCompressPath())) {
										picturePath[1] = entity.getCompressPath();
									}
									// Previews the local image right away. The upload happens only
									// when the user saves.
									if (!TextUtils.isEmpty(picturePath[1])) {
										//加载头像
										GlideKitImpl.getInstance().loaderImage(picturePath[1], pictureImageView);
									}
								}
							})
							.startActivity();
				}
				break;
			case R.id.family_add_kinsfolk_essay://日志
				// The multimedia pages need an existing member, so they are blocked in insert and
				// update modes and while editing. Each page gets its kind key, the member id and
				// show set to false.
				if (type == FAMILY_ADD_KINSFOLK_INSERT || type == FAMILY_ADD_KINSFOLK_UPDATE) return;
				if (isEditing) return;//编辑状态下禁止点击
				Intent essayIntent = new Intent(this, FamilyMultimediaActivity.class);
				essayIntent.putExtra("multimedia_key", FamilyMultimediaActivity.FAMILY_MULTIMEDIA_ESSAY_CODE);
				essayIntent.putExtra("multimedia_user", userId);
				essayIntent.putExtra("multimedia_show", false);
				startActivity(essayIntent);
				break;
			case R.id.family_add_kinsfolk_photo://相册
				if (type == FAMILY_ADD_KINSFOLK_INSERT || type == FAMILY_ADD_KINSFOLK_UPDATE) return;
				if (isEditing) return;//编辑状态下禁止点击
				Intent photoIntent = new Intent(this, FamilyMultimediaActivity.class);
				photoIntent.putExtra("multimedia_key", FamilyMultimediaActivity.FAMILY_MULTIMEDIA_PHOTO_CODE);
				photoIntent.putExtra("multimedia_user", userId);
				photoIntent.putExtra("multimedia_show", false);
				startActivity(photoIntent);
				break;
			case R.id.family_add_kinsfolk_music://音乐
				if (type == FAMILY_ADD_KINSFOLK_INSERT || type == FAMILY_ADD_KINSFOLK_UPDATE) return;
				if (isEditing) return;//编辑状态下禁止点击
				Intent musicIntent = new Intent(this, FamilyMultimediaActivity.class);
				musicIntent.putExtra("multimedia_key", FamilyMultimediaActivity.FAMILY_MULTIMEDIA_MUSIC_CODE);
				musicIntent.putExtra("multimedia_user", userId);
				musicIntent.putExtra("multimedia_show", false);
				startActivity(musicIntent);
				break;
			case R.id.family_add_kinsfolk_video://视频
				if (type == FAMILY_ADD_KINSFOLK_INSERT || type == FAMILY_ADD_KINSFOLK_UPDATE) return;
				if (isEditing) return;//编辑状态下禁止点击
				Intent videoIntent = new Intent(this, FamilyMultimediaActivity.class);
				videoIntent.putExtra("multimedia_key", FamilyMultimediaActivity.FAMILY_MULTIMEDIA_VIDEO_CODE);
				videoIntent.putExtra("multimedia_user", userId);
				videoIntent.putExtra("multimedia_show", false);
				startActivity(videoIntent);
				break;
		}
	}

	/**
	 * 插入节点
	 */
	private void insertPerson() {
		/*--------------------------网络请求---------------------------*/
		AsyncHttpConnect connect = new AsyncHttpConnect();
		// Sends the whole form for a new member, or for an edit made from show mode. On success, a
		// new member is then linked to userId through createRelation.
		HttpParam param = new HttpParam();
		param.url = "http://203.0.113.1:9501/api/user/death";
		// Null when the relation is empty and an empty string for relations with no mapping, such
		// as son, so in both cases the field is left out.
		String reverseRelation = reverseRelation();//获取相反的关系
		if (!TextUtils.isEmpty(reverseRelation)) {
			param.param.add("reverseRelation", reverseRelation);
		}
		param.param.add("token", MemberProfileUtil.getInstance().getToken());
		param.param.add("name", nameInputEditText.getText().toString());//名字
		// Female is sent as 2 and anything else as 1.
		if ("女".equals(sexTextView.getText().toString())) {
			param.param.add("sex", 2);//性别
		} else {
			param.param.add("sex", 1);//性别
		}
		// A blank or "0.0.0" date is sent as 0. The death date below follows the same rule.
		if (!TextUtils.isEmpty(birthdayInputView.getInput()) && !TextUtils.equals("0.0.0", birthdayInputView.getInput())) {
			param.param.add("birthday", birthdayInputView.getInput());//生日
		} else {
			param.param.add("birthday", 0);//生日
		}
		if (!TextUtils.isEmpty(dieInputView.getInput()) && !TextUtils.equals("0.0.0", dieInputView.getInput())) {
			param.param.add("deathDay", dieInputView.getInput());//死亡时间
		} else {
			param.param.add("deathDay", 0);//死亡时间
		}
		// upImage[1] becomes headImg. upImage[0] becomes thumbHeadImg and is also kept as
		// networkPicture.
		if (upImage.size() != 0) {
			for (int i = 0; i < upImage.size(); i++) {
				if (i == 1) {
					param.param.add("headImg", upImage.get(i));//头像
				} else if (i == 0) {
					this.networkPicture = upImage.get(i);
					param.param.add("thumbHeadImg", this.networkPicture);//头像
				}
			}
		}
		param.param.add("birthAddress", placeOfDomicileEditText.getText().toString());//出生地
		param.param.add("locationAddress", placeCityEditText.getText().toString());//现居地
		param.param.add("description", introductionEditText.getText().toString());//个人简介
		param.param.add("relationName", relation);//父亲标识
		param.param.add("usedName", infantEditText.getText().toString());//小名
		param.param.add("whoId", userId);//父亲的关系
		param.param.add("userId", MemberProfileUtil.getInstance().getUsid()); //用户的id
		// The same request serves both creating and updating, told apart only by this action code.
		if (isEditing) {//更新资料
			param.param.add("action", 2);//动作:1创建2更新
		} else {//创建新的亲人
			param.param.add("action", 1);//动作:1创建2更新
		}
		// userId is sent as both whoId and deathUserId.
		param.param.add("deathUserId", userId);//关联的人
		param.httpListener = new HttpListener() {
			@Override
			public void onPostData(String json) {
				// The save guard and button are reset before parsing, so a parse error still
				// leaves saving possible.
				isCreating = false;
				barLayout.setRightTextEnabled(true);
				LoaderUtils.closeLoader();
				try {
					JSONObject jsonObject = new JSONObject(json);
					if (jsonObject.getInt("code") == 200) {
						JSONObject object = jsonObject.getJSONObject("result");
						if (object.getInt("statusCode") == 1) {
							// An edit marks the tree for refresh and leaves edit mode. A new
							// member is linked using the id returned in data.
							if (isEditing) {
								FamilyActivity.IS_REFRESH = true;
								clearStatus();//清除状态后走这里
							} else {
								String data = object.getString("data");
								createRelation(data);
							}
						} else {
							ToastUtil.toastShortMessage(object.getString("data"));
						}
						//保存成功后再删除文件，被拒绝时再次保存仍要上传
						if (object.getInt("statusCode") == 1 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
							if (ContextCompat.checkSelfPermission(FamilyAddKinsfolkActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_DENIED &&
									ContextCompat.checkSelfPermission(FamilyAddKinsfolkActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_DENIED) {
								//删除文件
								FileUtil.deleteFile(new File(FileUtil.MEDIA_CACHE));
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError(String error) {
				// On a network error an edit in progress is ended, so the fields are locked again.
				isCreating = false;
				if (isEditing) {
					clearStatus();//清除状态后走这里
				}
				barLayout.setRightTextEnabled(true);
				LoaderUtils.closeLoader();
			}
		};
		connect.execute(param);
	}

	/**
	 * 提交更新父系节点
	 */
	private void updateTemp() {
		/*-------------------------------网络请求----------------------------*/
		FormBody.Builder builder = new FormBody.Builder();
		// Builds an OkHttp form for the update-mode save. Date placeholders are sent as the string
		// "0".
		builder.add("token", MemberProfileUtil.getInstance().getToken());
		builder.add("name", nameInputEditText.getText().toString());//名字
		if (!TextUtils.isEmpty(birthdayInputView.getInput()) && !TextUtils.equals("0.0.0", birthdayInputView.getInput())) {
			builder.add("birthday", birthdayInputView.getInput());//生日
		} else {
			builder.add("birthday", "0");//生日
		}
		if (!TextUtils.isEmpty(dieInputView.getInput()) && !TextUtils.equals("0.0.0", dieInputView.getInput())) {
			builder.add("deathDay", dieInputView.getInput());//死亡时间
		} else {
			builder.add("deathDay", "0");//死亡时间
		}
		if (upImage.size() != 0) {
			for (int i = 0; i < upImage.size(); i++) {
				if (i == 1) {
					builder.add("headImg", upImage.get(i));//头像
				} else if (i == 0) {
					builder.add("thumbHeadImg", upImage.get(i));//头像
				}
			}
		}
		// Empty optional text fields are left out of the form, whereas insertPerson always sends
		// them.
		if (!TextUtils.isEmpty(placeOfDomicileEditText.getText().toString())) {
			builder.add("birthAddress", placeOfDomicileEditText.getText().toString());//出生地
		}
		if (!TextUtils.isEmpty(placeCityEditText.getText().toString())) {
			builder.add("locationAddress", placeCityEditText.getText().toString());//现居地
		}
		if (!TextUtils.isEmpty(infantEditText.getText().toString())) {
			builder.add("usedName", infantEditText.getText().toString());//小名
		}
		if (!TextUtils.isEmpty(introductionEditText.getText().toString())) {
			builder.add("description", introductionEditText.getText().toString());//个人简介
		}
		builder.add("userId", String.valueOf(MemberProfileUtil.getInstance().getUsid())); //用户的id
		builder.add("whoId", this.userId); //成员的id
		// whoId carries the member's id and userId carries the current user's id.
		CustomAsyncTasks.getInstance().doPost("http://203.0.113.1:9501/api/user/update/tree/node", builder, new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				// Closes the loader, shows the error text and re-enables saving.
				LoaderUtils.closeLoader();
				ToastUtil.toastLongMessage(e.getMessage());
				runOnUiThread(saveFailed);
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				LoaderUtils.closeLoader();
				// The body can be read only once, so it is parsed into a single JSONObject.
				if (response == null) return;
				try {
					JSONObject jsonObject = new JSONObject(response.body().string());
					if (jsonObject.getInt("code") == 200) {
						JSONObject object = jsonObject.getJSONObject("result");
						// A status of 1 clears the media cache where it is allowed, then returns
						// RESULT_OK and closes the screen.
						if (object.getInt("statusCode") == 1) {
							//保存成功后再删除文件，被拒绝时再次保存仍要上传
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
								if (ContextCompat.checkSelfPermission(FamilyAddKinsfolkActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_DENIED &&
										ContextCompat.checkSelfPermission(FamilyAddKinsfolkActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_DENIED) {
									//删除文件
									FileUtil.deleteFile(new File(FileUtil.MEDIA_CACHE));
								}
							}
							setResult(RESULT_OK);
							FamilyAddKinsfolkActivity.this.finish();
						} else {
							// Shows the server's rejection message and re-enables saving.
							ToastUtil.toastShortMessage(object.getString("data"));
							runOnUiThread(saveFailed);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					LoaderUtils.closeLoader();
					ToastUtil.toastLongMessage(e.getMessage());
				}
			}
		});
	}

	/**
	 * 绑定关系
	 *
	 * @param str
	 */
	private void createRelation(String str) {
		/*-----------------网络请求-----------------*/
		AsyncHttpConnect connect = new AsyncHttpConnect();
		HttpParam param = new HttpParam();
		// Links the newly created member, whose id the server returned, to userId under the
		// current relation.
		param.url = "http://203.0.113.1:9501/api/user/create/relation";
		param.param.add("token", MemberProfileUtil.getInstance().getToken());
		param.param.add("relationName", relation);//关系
		param.param.add("relationUserId", str);//后台返回的用户的id
		param.param.add("userId", userId);//亲人的id
		// Shares createHttpListener, which closes the screen with RESULT_OK on success.
		param.httpListener = createHttpListener;
		connect.execute(param);
	}

	/**
	 * Only son and daughter count as children, and null or empty gives false. The unbind warning
	 * uses this to pick its direction text.
	 */
	private boolean isChildren(String relation) {
		if (TextUtils.isEmpty(relation)) return false;
		switch (relation) {
			case "女儿":
			case "儿子":
				return true;
			default:
				return false;
		}
	}

	/**
	 * 断开连接
	 */
	private void unBingRelation() {
		/*-----------------网络请求----------------*/
		AsyncHttpConnect connect = new AsyncHttpConnect();
		HttpParam param = new HttpParam();
		param.url = "http://203.0.113.1:9501/api/user/unbind/relation";
		param.param.add("token", MemberProfileUtil.getInstance().getToken());
		// Unbinding from the current user's own node removes the father link, identified by the
		// father extra.
		if (userId.equals(MemberProfileUtil.getInstance().getUsid())) {
			param.param.add("relationName", "父亲");//关系过
			param.param.add("relationUserId", father);//用户id
		} else {
			// A father relation or an empty one also sends userId and targets the father. Any
			// other relation targets userId directly.
			if ((!TextUtils.isEmpty(relation) && relation.equals("父亲")) || TextUtils.isEmpty(relation)) {//关系为父亲
				param.param.add("userId", userId);//自己的id
				param.param.add("relationName", "父亲");//关系过
				param.param.add("relationUserId", father);
			} else {
				param.param.add("relationName", relation);//关系过
				param.param.add("relationUserId", userId); //用户id
			}
		}
		param.httpListener = unBingListener;
		connect.execute(param);
	}

	/**
	 * 删除节点。
	 */
	private void removeNode() {
		// Removes this member's node. The "directid" extra is converted to a string and sent as
		// userId.
		AsyncHttpConnect connect = new AsyncHttpConnect();
		HttpParam param = new HttpParam();
		param.url = "http://203.0.113.1:9501/api/user/remove/tree/node";
		param.param.add("token", MemberProfileUtil.getInstance().getToken());
		param.param.add("whoId", this.userId);
		param.param.add("userId", this.paralleldirectid + "");
		param.httpListener = removeHttpListener;
		connect.execute(param);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 加载资料
	 */
	private void loadProfile() {
		/*----------------网络请求-----------------*/
		AsyncHttpConnect connect = new AsyncHttpConnect();
		// Fetches the member's profile by deathUserId and fills every field. The callback sets
		// whoId and networkPicture as well.
		HttpParam param = new HttpParam();
		param.url = "http://203.0.113.1:9501/api/death/profile";
		param.param.add("token", MemberProfileUtil.getInstance().getToken());
		param.param.add("deathUserId", userId);
		param.httpListener = new HttpListener() {
			@Override
			public void onPostData(String json) {
				try {
					JSONObject object = new JSONObject(json);
					if (object.getInt("code") == 200) {
						JSONObject result = object.getJSONObject("result");
						// Any missing key makes getString or getInt throw, which stops the filling
						// partway, and the exception is only printed.
						if (result.getInt("statusCode") == 1) {
							JSONObject profile = result.getJSONObject("data");
							nameInputEditText.setText(profile.getString("name"));//名字
							whoId = profile.getString("userId");
							// The literal text "null" is treated as no value, the same as an empty
							// string.
							if (!TextUtils.isEmpty(profile.getString("thumbHeadImg")) && !"null".equals(profile.getString("thumbHeadImg"))) {
								networkPicture = profile.getString("thumbHeadImg");
								GlideUtils.loaderHead(networkPicture, pictureImageView);//头像
							}
							if (!TextUtils.isEmpty(profile.getString("usedName")) && !"null".equals(profile.getString("usedName"))) {
								infantEditText.setText("" + profile.getString("usedName"));//小名
							} else {
								infantEditText.setHint("未填写");
							}
							if (!TextUtils.isEmpty(profile.getString("birthAddress")) && !"null".equals(profile.getString("birthAddress"))) {
								placeOfDomicileEditText.setText("" + profile.getString("birthAddress"));//出生地
							} else {
								placeOfDomicileEditText.setHint("未填写");
							}
							if (!TextUtils.isEmpty(profile.getString("locationAddress")) && !"null".equals(profile.getString("locationAddress"))) {
								placeCityEditText.setText("" + profile.getString("locationAddress"));//现居地
							} else {
								placeCityEditText.setHint("未填写");
							}
							if (!TextUtils.isEmpty(profile.getString("description"))) {
								introductionEditText.setText(profile.getString("description"));//个人简介
							}
							if (!TextUtils.isEmpty(profile.getString("birthday")) && !"null".equals(profile.getString("birthday"))) {
								birthdayInputView.setDate(profile.getString("birthday"));//生日
							}
							if (!TextUtils.isEmpty(profile.getString("deathDay")) && !"null".equals(profile.getString("deathDay"))) {
								dieInputView.setDate(profile.getString("deathDay"));//死亡日
							}
							// Sex 1 shows male and the "his data" title. Any other value shows
							// female and "her data".
							if (profile.getInt("sex") == 1) {
								sexTextView.setText("男");//性别
								addMultimediaTextView.setText("他的资料");//资料
							} else {
								sexTextView.setText("女");//性别
								addMultimediaTextView.setText("她的资料");//资料
							}
							// The reviser shows the adding user's real name, and the time comes
							// from addTime.
							JSONObject userInfo = profile.getJSONObject("userInfo");
							personTextView.setText(userInfo.getString("realName"));
							dataTextView.setText(DateUtil.longToDate(profile.getLong("addTime")));
							// Locks the inputs and, because isEditing is false, shows the more
							// icon unless IS_FATHER_FAMILY is 1.
							settingInput(false);
						} else {
							//提示错误信息
							ToastUtil.toastShortMessage(result.getString("data"));
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError(String error) {
				// A network failure only shows a toast and leaves the fields empty.
				ToastUtil.toastShortMessage("资料获取失败！");
			}
		};
		connect.execute(param);
	}

	/**
	 * 关系映射
	 *
	 * @return
	 */
	private String reverseRelation() {
		// Returns the relation as seen from the new member, chosen by the current user's sex. For
		// example, "哥哥" with sex 1 gives "弟弟", and a father gives "儿子" for sex 1 and "儿女"
		// otherwise.
		if (TextUtils.isEmpty(relation)) return null;
		String reRelation = "";
		int sex = MemberProfileUtil.getInstance().getSex();
		switch (relation) {
			case "哥哥":
			case "姐姐":
				if (sex == 1) {
					reRelation = "弟弟";
				} else {
					reRelation = "妹妹";
				}
				break;
			case "弟弟":
			case "妹妹":
				if (sex == 1) {
					reRelation = "哥哥";
				} else {
					reRelation = "姐姐";
				}
				break;
			case "父亲":
				if (sex == 1) {
					reRelation = "儿子";
				} else {
					reRelation = "儿女";
				}
				break;
			// Spouse relations swap regardless of sex. Relations not listed return an empty
			// string.
			case "妻子":
				reRelation = "丈夫";
				break;
			case "丈夫":
				reRelation = "妻子";
				break;
		}
		return reRelation;
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.e(TAG, "onResume");
	}

	/*------------------------------http回调--------------------------------------*/
	private HttpListener createHttpListener = new HttpListener() {
		// Handles the reply to createRelation after a new member is inserted. The loader was
		// already closed by insertPerson's callback.
		@Override
		public void onPostData(String json) {
			isCreating = false;
			try {
				JSONObject object = new JSONObject(json);
				if (object.getInt("code") == 200) {
					JSONObject result = object.getJSONObject("result");
					if (result.getInt("statusCode") == 1) {
						/*----------------------成功---------------------*/
						setResult(RESULT_OK);
						finish();
					} else {
						ToastUtil.toastShortMessage(result.getString("data"));
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onError(String error) {
			isCreating = false;
			ToastUtil.toastShortMessage("绑定失败！");
		}
	};

	private HttpListener unBingListener = new HttpListener() {
		@Override
		public void onPostData(String json) {
			try {
				JSONObject object = new JSONObject(json);
				if (object.getInt("code") == 200) {
					JSONObject result = object.getJSONObject("result");
					if (result.getInt("statusCode") == 1) {
						// Returns the unbound relation and the member's name to the caller along
						// with RESULT_OK.
						Intent intent = new Intent();
						intent.putExtra("relation", relation);
						intent.putExtra("name", nameInputEditText.getText().toString());
						setResult(RESULT_OK, intent);
						finish();
					} else {
						ToastUtil.toastShortMessage(result.getString("data"));
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onError(String error) {
			ToastUtil.toastShortMessage("网络超时...");
		}
	};

	/**
	 * A successful removal returns RESULT_OK and closes the screen. A rejection shows the server's
	 * message.
	 */
	private HttpListener removeHttpListener = new HttpListener() {
		@Override
		public void onPostData(String json) {
			try {
				JSONObject object = new JSONObject(json);
				if (object.getInt("code") == 200) {
					JSONObject result = object.getJSONObject("result");
					if (result.getInt("statusCode") == 1) {
						setResult(RESULT_OK);
						finish();
					} else {
						ToastUtil.toastShortMessage(result.getString("data"));
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onError(String s) {
			ToastUtil.toastShortMessage("网络超时...");
		}
	};
}

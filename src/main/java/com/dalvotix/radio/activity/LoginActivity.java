/*
 * Shows a screen that switches between a login form and a registration form with a 3D flip, checks
 * the typed name, password and email locally, and sends them to UserDao on a background thread.
 * Each worker posts its Result to mHandler, with what 1 for registration and 2 for login. A
 * successful registration calls login with the same name and password, and a successful login
 * starts LoadDataCollect, which is handed mAdpBtnClickHandler. The shared message field carries
 * the text to toast between these steps, and only the exact login-success text makes the screen
 * set its result and finish.
 */
package com.dalvotix.radio.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AccelerateInterpolator;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvotix.radio.R;
import com.dalvotix.radio.dao.UserDao;
import com.dalvotix.radio.download.LoadDataCollect;
import com.dalvotix.radio.listener.DisplayNextView;
import com.dalvotix.radio.model.Result;
import com.dalvotix.radio.utils.ToolUtils;
import com.dalvotix.radio.utils.Tools;
import com.dalvotix.radio.widget.Rotate3dAnimation;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.regex.Pattern;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;

public class LoginActivity extends Activity{
	
	private CheckBox loginRememberPassCheckBox;
	private LinearLayout mLinearLayout;
	private View LoginView;
	private View RegView;
	private LayoutInflater inflater;
	private View loginRememberPass;//记住密码
	private View mButtom;//底部栏
	private TextView mTitle;
	private LinearLayout relativeListviewS;
	private EditText loginEditTextPass;//登录界面密码输入框
	private Button subLogin;
	private EditText RegEditTextName;
	private EditText RegEditTextPass;
	private Button subReg;
	private EditText RegEditTextEmail;
	private String REG="reg";
	private String LOGIN="login";
	/**
	 * Tracks which form sits in the container. The click handler switches it as soon as a flip
	 * starts, so a submit tap during the flip already goes to the new form, and the flip's stop
	 * callback reads it to restyle the buttons.
	 */
	private String currentForm=LOGIN;
	/**
	 * Result code from the launching intent's "login" extra, 0 if absent, handed to setResult
	 * after a successful login.
	 */
	private int result;
	private AutoCompleteTextView loginEditTextName;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.radio_login);
		findView();
		result=getIntent().getIntExtra("login", 0);
		MobclickAgent.onError(getApplicationContext());
		
	}
	@SuppressWarnings("deprecation")
	private void findView(){
		inflater = LayoutInflater.from(this);
		// Both forms are inflated once up front, so switching only moves existing views and typed
		// text survives a flip; the login form is shown first.
		RegView=inflater.inflate(R.layout.radio_reg_view, null);
		LoginView=inflater.inflate(R.layout.radio_login_view, null);
		mLinearLayout=(LinearLayout)findViewById(R.id.linearComment);
			
		mTitle=(TextView)findViewById(R.id.mTitle);
		subReg=(Button)findViewById(R.id.subReg);
		subReg.setOnClickListener(mOnClickListener);
		relativeListviewS=(LinearLayout)findViewById(R.id.relativeListviewS);
		subLogin=(Button)findViewById(R.id.subLogin);
		subLogin.setOnClickListener(mOnClickListener);
		mButtom=findViewById(R.id.mButtom);
		mButtom.setOnClickListener(mOnClickListener);
		mLinearLayout.removeAllViews();
		mLinearLayout.addView(LoginView);
		currentForm=LOGIN;
		setButtonBackground(currentForm);
		
		// Fields are looked up inside each inflated form rather than with findViewById because
		// both forms reuse ids such as mEditTextUser; searching each form separately keeps the two
		// name and password fields apart.
		findLoginView(LoginView);
		findRegView(RegView);
		
	}
	/**
	 * 加载登录信息表单
	 */
	private void findLoginView(View view){
		loginEditTextName=(AutoCompleteTextView)view.findViewById(R.id.mEditTextUser);
		loginEditTextPass=(EditText)view.findViewById(R.id.mEditTextPass);
		loginRememberPass=view.findViewById(R.id.loginRememberPass);
		loginRememberPassCheckBox=(CheckBox)view.findViewById(R.id.radio_CheckBox);
		loginRememberPass.setOnClickListener(mOnClickListener);
		initLoginView();
	}
	/**
	 * 加载注册信息表单
	 */
	private void findRegView(View view){
		RegEditTextName=(EditText)view.findViewById(R.id.mEditTextUser);
		RegEditTextPass=(EditText)view.findViewById(R.id.mEditTextPass);
		RegEditTextEmail=(EditText)view.findViewById(R.id.mEditTextemail);
	}
	/**
	 * 初始化登录
	 */
	private void initLoginView(){
		// The dropdown is set up only when saved accounts exist, since getUserName returns null
		// otherwise.
		String[] data = getUserName();
		if(data!=null){
			loginEditTextName.setAdapter(new ArrayAdapter<String>(this,android.R.layout.simple_dropdown_item_1line,data));
			loginEditTextName.setOnItemClickListener(mOnItemClickListener);
		}
		String userName=ToolUtils.getPrefValue("LoginPref",this,"UserName","");
		if(userName.length()>0){
			loginEditTextName.setText(userName);
		}
		// The remember flag defaults to true, so with nothing saved the box starts checked and the
		// saved password, if any, is filled in.
		if(ToolUtils.getPrefValue("LoginPref",this,"checked",true)){
			String pwd = ToolUtils.getPrefValue("LoginPref",this,"Passwrod","");
			if(pwd.length()>0){
				loginEditTextPass.setText(pwd);
			}
			loginRememberPassCheckBox.setChecked(true);
		}else{
			loginRememberPassCheckBox.setChecked(false);
		}
	}
	/**
	 * 获取保存到配置文件中的用户名
	 * @return返回用户名字符串数组
	 */
	private String[] getUserName(){
		// UserNameList holds comma-separated name&password entries; for example
		// "alice1&pw1111,bobby2&pw2222" yields {"alice1","bobby2"}. Each entry must contain '&',
		// otherwise indexOf gives -1 and substring throws.
		String mUserNameList=ToolUtils.getPrefValue("LoginPref",this,"UserNameList","");
		String[] mUsers=null;
		if(mUserNameList.length()>0){
			String[] mList=mUserNameList.split(",");
			mUsers=new String[mList.length];
			for(int i=0;i<mList.length;i++){
				mUsers[i]=mList[i].substring(0, mList[i].indexOf("&"));
			}
			return mUsers;
		}else{
			return mUsers;
		}
	}
	
	private View.OnClickListener mOnClickListener= new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// Closes the screen without calling setResult.
			case R.id.mButtom:
				finish();
				break;
			case R.id.subLogin://登录或完成注册
					// One button submits whichever form is showing, chosen by currentForm.
					if(currentForm.equals(REG)){
						reg(RegEditTextName.getText().toString(),RegEditTextPass.getText().toString(),RegEditTextEmail.getText().toString());
					}else if(currentForm.equals(LOGIN)){
						login(loginEditTextName.getText().toString(),loginEditTextPass.getText().toString());
					}
				break;
			case R.id.subReg://注册登录切换
				if(currentForm.equals(REG)){
					// Turns relativeListviewS from 0 to 90 degrees; DisplayNextView places the
					// target form into mLinearLayout.
					applyRotation(0,0,90,relativeListviewS,LoginView,mLinearLayout);
					currentForm=LOGIN;
				}else if(currentForm.equals(LOGIN)){
					applyRotation(0,0,90,relativeListviewS,RegView,mLinearLayout);
					currentForm=REG;
				}
				break;
			case R.id.loginRememberPass://记住密码复选单
				// The whole row toggles the checkbox in code and writes the new state to "checked"
				// at once, so it takes effect on the next load even if no login follows.
				if(loginRememberPassCheckBox.isChecked()){
					ToolUtils.writePrefValue("LoginPref",LoginActivity.this, "checked", false);
					loginRememberPassCheckBox.setChecked(false);
				}else{
					ToolUtils.writePrefValue("LoginPref",LoginActivity.this, "checked", true);
					loginRememberPassCheckBox.setChecked(true);
				}
				break;
			default:
				break;
			}
		}
	};
	private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener(){

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Picking a suggested name fills the password from the matching entry when remembering
			// is on; the loop does not stop at the first match, so with two entries for one name
			// the later password wins. With remembering off the password is cleared.
			if(ToolUtils.getPrefValue("LoginPref",LoginActivity.this,"checked",true)){
				String mUserNameList=ToolUtils.getPrefValue("LoginPref",LoginActivity.this,"UserNameList","");
				if(mUserNameList.length()>0){
					String[] mList=mUserNameList.split(",");
					for (int i=0;i<mList.length;i++) {
						if(loginEditTextName.getText().toString().equals(mList[i].substring(0, mList[i].indexOf("&")))){
							loginEditTextPass.setText(mList[i].substring(mList[i].indexOf("&")+1));
						}
					}
				}
			}else{
				loginEditTextPass.setText("");
			}
			
		}
		
	};
	/**
	 * Shared by the worker threads and both handlers: a thread sets it on a network failure,
	 * mHandler sets it from the outcome, and mAdpBtnClickHandler shows it and compares it.
	 */
	private String message="";
	/**
	 * Kept so that a successful registration can log in with the same credentials.
	 */
	private String userName="";
	private String passWord="";
	/**
	 * 登录服务
	 * @param name用户名
	 * @param pass密码
	 */
	private void login(String name,String pass){
		userName=name;
		passWord=pass;
		// Both lengths must be 6 to 16 characters inclusive; a 5-letter name, for example, gets a
		// toast and no request is sent.
		if(name.length()>0){
			if(pass.length()>0){
				if(name.length()>=6 && name.length()<=16 && pass.length()>=6 && pass.length()<=16){
					Tools.showProgressDialog(this,"正在登录,请稍后...");
					new Thread(new Runnable() {
						@Override
						public void run() {
							UserDao mDao = new UserDao();
							Result mResult = new Result();
							try {
								// If this call throws, mResult keeps the Result created above and
								// message holds the failure text.
								mResult=mDao.login(name, pass);
								if(mResult!=null){
									String code = mResult.getCode();
									if(code!=null){
										// A positive code means success; the code, the server's
										// message and the remember-password state go to
										// saveUserInfo.
										if(Integer.parseInt(code)>0){
											boolean isChecked = loginRememberPassCheckBox.isChecked();
											try {
												mDao.saveUserInfo(userName, pass, mResult.getMsg(),Integer.parseInt(code), LoginActivity.this,isChecked);
											} catch (NumberFormatException e) {
												e.printStackTrace();
											} catch (JSONException e) {
												e.printStackTrace();
											}
										}
									}
								}
							} catch (ConnectTimeoutException e) {
								e.printStackTrace();
								message="登录失败:网络超时";
							} catch (IOException e) {
								e.printStackTrace();
								message="登录失败";
							}
							// Posted on every path, success or failure, so the UI thread always
							// gets to report the outcome.
							Message msg = mHandler.obtainMessage();
							msg.what=2;
							msg.obj=mResult;
							mHandler.sendMessage(msg);
						}
					}).start();
				}else{
					ToolUtils.showToast(getApplicationContext(), "用户名或密码必须是6-16位,请重新输入!");
				}
			}else{
				ToolUtils.showToast(getApplicationContext(), "用户名或密码不能为空,请重新输入!");
			}
		}else{
			ToolUtils.showToast(getApplicationContext(), "用户名或密码不能为空,请重新输入!");
		}
	}
	/**
	 * 注册服务
	 * @param name用户名
	 * @param pass密码
	 * @param email用户邮箱
	 */
	private void reg(String name,String pass,String email){
		userName=name;
		passWord=pass;
		if(name.length()>0){
			if(pass.length()>0){
				if(name.length()>=6 && name.length()<=16 && pass.length()>=6 && pass.length()<=16){
					if(email.length()>0){
						String regex = "[a-zA-Z0-9_\\-\\.]+@[a-zA-Z0-9]+(\\.(com|cn|org|edu|hk|net|TW|pk|it|om|jp|tw|mx|mk|fr|pl))";
						Pattern p = Pattern.compile(regex);
						boolean result=p.matcher(email).replaceAll("").trim().equals("");
						if(result){
							new Thread(new Runnable() {
								@Override
								public void run() {
									UserDao mDao = new UserDao();
									Result mResult = new Result();
									try {
										mResult=mDao.reg(name, pass, email);
									} catch (ConnectTimeoutException e) {
										e.printStackTrace();
										message="注册失败:网络超时";
									} catch (IOException e) {
										e.printStackTrace();
										message="注册失败";
									}
									Message msg = mHandler.obtainMessage();
									msg.what=1;
									msg.obj=mResult;
									mHandler.sendMessage(msg);
								}
							}).start();
						}else{
							ToolUtils.showToast(getApplicationContext(), "邮箱格式不正确,请重新输入");
						}
					}else{
						ToolUtils.showToast(getApplicationContext(), "邮箱不能为空,请重新输入!");
					}
				}else{
					ToolUtils.showToast(getApplicationContext(), "用户名或密码必须是6-16位,请重新输入!");
				}
			}else{
				ToolUtils.showToast(getApplicationContext(), "用户名或密码不能为空,请重新输入!");
			}
		}else{
			ToolUtils.showToast(getApplicationContext(), "用户名或密码不能为空,请重新输入!");
		}
	}
	/****************        handler begin       **************/
	private Handler mHandler = new Handler(){
		@SuppressWarnings("deprecation")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1://执行注册方法完成
				// The registration result arrives here on the UI thread.
				Tools.closeProgressDialog();
				Result resultR = (Result) msg.obj;
				// A request that failed has no code; its message was set when it failed.
				if(resultR!=null&&resultR.getCode()!=null){
					if(Integer.parseInt(resultR.getCode())>0){
						message="注册成功";
						// login opens its own progress dialog and its result comes back through
						// case 2, where message is overwritten.
						login(userName, passWord);
					}else{
						message="注册失败："+resultR.getMsg();
					}
				}
				// Shows either the failure text set in the worker thread or the outcome set just
				// above.
				if(message.length()>0){
					ToolUtils.showToast(LoginActivity.this, message);
				}
				break;
			case 2://执行登录方法完成
				Result resultL = (Result) msg.obj;
				if(resultL!=null){
					if(resultL.getCode()==null){
						// The request failed; its message was set when it failed.
						mAdpBtnClickHandler.sendEmptyMessage(10);
					}else if(Integer.parseInt(resultL.getCode())>0){
						message="登录成功";
						// On success the toast and finish are deferred: LoadDataCollect is handed
						// mAdpBtnClickHandler, which closes the dialog and shows the message when
						// called back.
						LoadDataCollect loadDataCollect =new LoadDataCollect(mAdpBtnClickHandler, LoginActivity.this,null,"MUSICSELECT");
						loadDataCollect.execute();
					}else{
						message="登录失败："+resultL.getMsg();
						mAdpBtnClickHandler.sendEmptyMessage(10);
					}
				}
				break;
			default:
				break;
			}
			
		}
		
	};
	
	public Handler mAdpBtnClickHandler = new Handler() {

		public void handleMessage(Message msg) {
			Tools.closeProgressDialog();
			switch (msg.what) {
			case 10://登录流程结束,成功时返回结果并关闭
				// Only the exact success text finishes the screen, so a failure leaves the form
				// open for another try.
				if(message.equals("登录成功")){
					setResult(result);
					finish();
				}
				break;
			default:
				break;			
			}
			if(message.length()>0){
				ToolUtils.showToast(LoginActivity.this, message);
			}
		}
	};
	
	/****************        handler end       **************/
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(getApplicationContext());
	};
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(getApplicationContext());
	};
	protected void onDestroy() {
		super.onDestroy();
	};
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean keyDown = false;
		// Back always closes the screen and consumes the key; other keys get the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			keyDown=true;
		}
		else keyDown = super.onKeyDown(keyCode, event);
        return keyDown;
	}
	/************************       *转换动画*    *******************/
	/** 
    * Rotates the container by the given angles; the listener swaps in the given view
    * when the first half of the animation ends.
    */
	@SuppressWarnings("deprecation")
	private void applyRotation(int direction,float start, float end, ViewGroup mContainer, final View view,ViewGroup mContainers){
		// The pivot is the container's centre, taken from its size at the moment of the tap.
		final float centerX = mContainer.getWidth() / 2.0f;
       final float centerY = mContainer.getHeight() / 2.0f;
	   Rotate3dAnimation rotation = new Rotate3dAnimation(start, end, centerX,centerY, 310.0f, true);
       rotation.setDuration(500);
       // Fill-after keeps the container at the end angle once the 500 ms run stops.
       rotation.setFillAfter(true);
       rotation.setInterpolator(new AccelerateInterpolator());
       rotation.setAnimationListener(new DisplayNextView(direction,mContainer,view,mContainers,myAnimationListener));
       mContainer.startAnimation(rotation);
	}
	
	/**
	 * Called back by DisplayNextView; restyles the buttons for currentForm, which already names
	 * the new form.
	 */
	private DisplayNextView.MyAnimationListener myAnimationListener = new DisplayNextView.MyAnimationListener() {
		
		@Override
		public void stop() {
			setButtonBackground(currentForm);
		}
	};
	
	/**
	 * The two checks exclude each other, and any other value leaves the buttons as they are; the
	 * active form's submit button and the switch button trade backgrounds and labels.
	 */
	private void setButtonBackground(String form){
		if(form.equals(REG)){
			subLogin.setBackgroundResource(R.drawable.radio_login_bg_select);
			subReg.setBackgroundResource(R.drawable.radio_login_bg_select_unx);
			subReg.setText("登录");
			subLogin.setText("完成注册");
			mTitle.setText("注册");
		}
		if(form.equals(LOGIN)){
			subReg.setBackgroundResource(R.drawable.radio_login_bg_select);
			subLogin.setBackgroundResource(R.drawable.radio_login_bg_select_unx);
			subLogin.setText("登录");
			subReg.setText("注册");
			mTitle.setText("登录");
		}
	}
	}

/*
 * Handles login, registration and the local record of a signed-in user. login and reg build GET
 * addresses and pass them to parseHttp, which reads Code and Value from the JSON reply into a
 * Result. saveUserInfo stores several things after a login: the remembered user list in the
 * "LoginPref" preferences, the DES form of the name, a UserSign in the file sign.data and the
 * nickname from getUserInfo. getAvailableSign later reads sign.data back and returns its sign only
 * while it is within the time window.
 */
package com.dalvotix.radio.dao;

import android.content.Context;

import com.dalvotix.radio.Constant;
import com.dalvotix.radio.model.Result;
import com.dalvotix.radio.model.User;
import com.dalvotix.radio.model.UserSign;
import com.dalvotix.radio.utils.DESPlus;
import com.dalvotix.radio.utils.DateTimeUtils;
import com.dalvotix.radio.utils.HttpUtils;
import com.dalvotix.radio.utils.ToolUtils;
import com.dalvotix.radio.utils.Tools;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.Date;
import java.util.regex.Pattern;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @功能：登录注册
 *
 */
public class UserDao {

    final String NULL = "{\"List`1\":[]}";

    public Result login(String userName, String pwd)
            throws ConnectTimeoutException, IOException {
        // Name and password are URL-encoded with the platform default charset. The from=5
        // parameter is sent unchanged on both login and reg.
        String url = Constant.HANDLER_URL + "?command=login&format=json&username="
                + URLEncoder.encode(userName) + "&password=" + URLEncoder.encode(pwd) + "&from=5";
        return parseHttp(url);
    }

    public String getAvailableSign(Context context) {
        String sign = null;
        Date mCurrentDate = new Date();
        UserSign mUserSign = new UserSign();
        // If nothing is stored under sign.data the method returns null, as it also does when the
        // stored time is outside the window.
        Object obj = Tools.loadObjectFromFile(context, "sign.data");
        if (obj != null) {
            mUserSign = (UserSign) obj;
            if (mUserSign != null
                    && DateTimeUtils.isAvailableDate(mUserSign.getLoginTime(),
                    mCurrentDate, 4 * 60 * 60)) {
                sign = mUserSign.getSign();
            }
        }
        return sign;
    }

    public void saveUserInfo(String userName, String pwd, String sign,
                             int userID, Context context, boolean isChecked)
            throws ConnectTimeoutException, IOException, JSONException {
        String mUserNameList = ToolUtils.getPrefValue("LoginPref",
                context, "UserNameList", "");
        // The password goes into the list only when the user asks to remember it.
        String str = userName + "&" + (isChecked ? pwd : "");
        // UserNameList is a comma-separated list of "name&password" entries. Example:
        // "alice&x,bob&" with bob saving password "p" gives str "bob&p". That string is not in the
        // list, so "bob&," is removed and "bob&p" is appended, giving "alice&x,bob&p". An
        // identical entry leaves the list unchanged.
        if (mUserNameList.length() == 0) {
            ToolUtils.writePrefValue("LoginPref", context,
                    "UserNameList", str);
        } else if (!("," + mUserNameList + ",").contains("," + str + ",")) {
            // This entry takes the place of the user's earlier one.
            mUserNameList = (mUserNameList + ",").replaceAll("(?<=^|,)" + Pattern.quote(userName) + "&[^,]*,", "") + str;
            ToolUtils.writePrefValue("LoginPref", context,
                    "UserNameList", mUserNameList);
        }
        // The encrypted name is stored under "des". If encryption fails the trace is printed and
        // login saving carries on.
        try {
            ToolUtils.writePrefValue("LoginPref", context, "des",
                    new DESPlus().encrypt(userName));
        } catch (Exception e) {
            e.printStackTrace();
        }
        Date mCurrentDate = new Date();
        UserSign mUserSign = new UserSign();
        mUserSign.setLoginTime(mCurrentDate);
        mUserSign.setSign(sign);
        // The sign is saved with the current time, which starts the window that getAvailableSign
        // checks.
        Tools.saveObjectToFile(context, "sign.data", mUserSign);
        // This is a network call that may throw. If it does, UserID, checked, UserName and
        // Passwrod below are not written, although the list, des and sign.data already are.
        User mUser = getUserInfo(userID);
        if (mUser != null) {
            ToolUtils.writePrefValue("LoginPref", context,
                    "NickName", mUser.getName());
        }
        ToolUtils.writePrefValue("LoginPref", context, "UserID", userID);
        ToolUtils.writePrefValue("LoginPref", context, "checked",
                isChecked);
        ToolUtils.writePrefValue("LoginPref", context,
                "UserName", userName);
        // The key is spelled "Passwrod", and readers must use that exact key. It stays empty
        // unless isChecked is true.
        ToolUtils.writePrefValue("LoginPref", context,
                "Passwrod", isChecked ? pwd : "");
    }

    /**
     * 获取用户信息
     */
    public User getUserInfo(int userID)
            throws ConnectTimeoutException, IOException, JSONException {
        User mUser = new User();
        String url = Constant.HANDLER_URL + "?Command=showuser&UserID="
                + userID;
        String res = HttpUtils.getHttp(url);
        // On a null or empty reply the User is returned with no fields set. A reply missing any of
        // these keys makes getInt or getString throw JSONException.
        if (res != null && res.length() > 0) {
            JSONObject obj = new JSONObject(res);
            mUser.setId(obj.getInt("ID"));
            mUser.setName(obj.getString("Name"));
            mUser.setPhoto(obj.getString("Photo"));
            mUser.setRq(obj.getInt("RQ"));
            mUser.setTotalFans(obj.getInt("TotalFans"));
            mUser.setTotalFriend(obj.getInt("TotalFriend"));
            mUser.setBackgroundImage(obj.getString("BackgroundImage"));
            mUser.setMemo(obj.getString("Memo"));
        }
        return mUser;
    }

    /**
     * 注册
     */
    public Result reg(String userName, String pwd, String email)
            throws ConnectTimeoutException, IOException {
        String url = Constant.HANDLER_URL + "?command=register&format=json&username="
                + URLEncoder.encode(userName) + "&password=" + URLEncoder.encode(pwd) + "&email=" + URLEncoder.encode(email) + "&from=5";
        return parseHttp(url);
    }

    /**
     * 返回code,msg
     *
     * @throws IOException
     * @throws ConnectTimeoutException
     */
    public Result parseHttp(String url) throws ConnectTimeoutException,
            IOException {
        // When the reply is null or not valid JSON, the trace is printed and the Result comes back
        // as newly constructed, with no code or msg set.
        Result mResult = new Result();
        String res = HttpUtils.getHttp(url);
        if (res != null) {
            try {
                JSONObject obj = new JSONObject(res);
                mResult.setCode(obj.getString("Code"));
                mResult.setMsg(obj.getString("Value"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return mResult;
    }

}

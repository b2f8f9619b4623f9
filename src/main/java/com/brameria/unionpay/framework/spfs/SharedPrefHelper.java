/*
 * Keeps login details, display settings and assorted app flags in one private SharedPreferences
 * file. getInstance creates the single helper on its first call, opening the file from that
 * Context. Each getter then reads a fixed key with its own default, and each setter writes the
 * same key and commits at once.
 */
package com.brameria.unionpay.framework.spfs;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPrefHelper {
    
    private Context mContext;
    private static final String SP_FILE_NAME = "APPLICATION_SP";
    private static SharedPrefHelper sharedPrefHelper = null;
    /**
     * Static, yet assigned in the constructor, so it is set only once getInstance has built the
     * helper; every accessor below goes through it.
     */
    private static SharedPreferences sharedPreferences = null;
    
    /**
     * Synchronized so two first calls cannot both construct; the Context given on the first call
     * is kept and later Context arguments are ignored.
     */
    public synchronized static SharedPrefHelper getInstance(Context context) {
        if (sharedPrefHelper == null) {
            sharedPrefHelper = new SharedPrefHelper(context);
        }
        return sharedPrefHelper;
    }
    
    private SharedPrefHelper(Context context) {
        this.mContext = context;
        sharedPreferences = mContext.getSharedPreferences(SP_FILE_NAME, Context.MODE_PRIVATE);
    }
    /**
     * 设置密码框是否记住
     */
    public void setRememberMe(boolean flag) {
    	// commit writes synchronously and reports success as a boolean, which this and every other
    	// setter here discard.
    	sharedPreferences.edit().putBoolean("remember", flag).commit();
    }
    /**
     * 获取设置密码框是否记住
     */
    public boolean getRememberMe() {
        return sharedPreferences.getBoolean("remember", false);
    }
    /**
     * 保存登陆用到的手机号
     * @param phoneNumber
     */
    public void setPhoneNumber(String phoneNumber) {
    	sharedPreferences.edit().putString("phoneNumber", phoneNumber).commit();
    }
    /**
     * 获取登陆用到的手机号
     */
    public String getPhoneNumber() {
        return sharedPreferences.getString("phoneNumber", "");
    }
    /**
     * 保存登陆密码
     * @param password
     */
    public void setPassword(String password) {
    	sharedPreferences.edit().putString("password", password).commit();
    }
    /**
     * 获取登陆密码
     */
    public String getPassword() {
        return sharedPreferences.getString("password", "");
    }
    /**
     * 保存频道列表
     * @param subList
     */
    public void setSubList(String subList) {
    	sharedPreferences.edit().putString("subList", subList).commit();
    }
    /**
     * 获取频道列表
     */
    public String getSubList() {
        return sharedPreferences.getString("subList", "");
    }
    /**
     * 保存登陆用到的姓名
     * @param name
     */
    public void setName(String name) {
        sharedPreferences.edit().putString("name", name).commit();
    }
    /**
     * 获取登陆用到的姓名
     */
    public String getName() {
        return sharedPreferences.getString("name", "");
    }
   public boolean isNotifyVersion(){
	   // Defaults to true, so the version notice stays on until false has been stored.
	   return sharedPreferences.getBoolean("isNotifyVersion", true);
   }
   public void setNotifyVersion(boolean isNotify){
	   sharedPreferences.edit().putBoolean("isNotifyVersion", isNotify).commit();
   }
   public boolean isShowVersionDialog(){
	   // Reads key isShow, which the setter below must keep writing; defaults to true.
	   return sharedPreferences.getBoolean("isShow", true);
   }
   public void setShowVersionDialog(boolean isShow){
	   sharedPreferences.edit().putBoolean("isShow", isShow).commit();
   }
   
	/**
	 * 保存地址
	 */
	public void setAdds(String add) {
		sharedPreferences.edit().putString("address", add).commit();
	}
	public String getAdds() {
		return sharedPreferences.getString("address", "");
	}
	/**
	 * 保存用户虚拟币
	 */
	public void setVirtualCash(int cash) {
		sharedPreferences.edit().putInt("virtualCash", cash).commit();
	}
	public int getVirtualCash() {
		// Returns 0 when no cash value has been saved.
		return sharedPreferences.getInt("virtualCash", 0);
	}
	//保存是否夜间主题
	public boolean isNightTheme() {
		return sharedPreferences.getBoolean("isNightTheme",false);
	}
	public void setNightTheme(boolean nightTheme) {
		sharedPreferences.edit().putBoolean("isNightTheme", nightTheme).commit();
	}
	public void setBrightness(int brightness) {
		sharedPreferences.edit().putInt("brightness", brightness).commit();
	}
	
	public int getBrightness() {
		return sharedPreferences.getInt("brightness", 0);
	}
	//保存用户字体
	public void setFontSize(int size) {
		sharedPreferences.edit().putInt("fontsize", size).commit();
	}
	public int getFontSize(){
		// A fresh install reads 2 here, not 0, until setFontSize stores a value.
		return sharedPreferences.getInt("fontsize", 2);
	}
	//保存是否扣过虚拟币的标识
	public void setDeductVirtualCashFlag(boolean isFree) {
		// Stored under deduct1, with the second flag under deduct2; both read false until set.
		sharedPreferences.edit().putBoolean("deduct1", isFree).commit();
	}
	public boolean getDeductVirtualCashFlag() {
		return sharedPreferences.getBoolean("deduct1", false);
	}
	//保存是否扣过虚拟币的第二个标识
	public void setDeductVirtualCashFlagTwo(boolean isFree) {
		sharedPreferences.edit().putBoolean("deduct2", isFree).commit();
	}
	public boolean getDeductVirtualCashFlagTwo() {
		return sharedPreferences.getBoolean("deduct2", false);
	}
	//保存当前应用的最新版本号
		public void setNewVersionName(String version) {
			sharedPreferences.edit().putString("versionName", version).commit();
		}
		public String getNewVersionName() {
			// Returns the fixed text 最新 when no version name has been stored, so callers see that
			// text rather than an empty string.
			return sharedPreferences.getString("versionName", "最新");
		}
}

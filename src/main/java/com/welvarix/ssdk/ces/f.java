/*
 * Builds one process-wide instance that gathers app and device details and answers numbered
 * queries about them. The static factory a(Context, String, int, int, int) must run first. It
 * resolves a context and tries D.a for a stored config. Only when D.a returns none does it create
 * the instance, pass package paths and a persisted install id to a.meta, and publish the instance.
 * a(String, String, String, String) then records the caller's ids and starts follow-up work
 * through y, M and the stage method a(String). The synchronized setters push only changed ids to
 * a.meta and then call M.c().
 */
package com.welvarix.ssdk.ces;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.LocaleList;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.welvarix.ssdk.C;
import com.welvarix.ssdk.D;
import com.welvarix.ssdk.E;
import com.welvarix.ssdk.H;
import com.welvarix.ssdk.M;
import com.welvarix.ssdk.j;
import com.welvarix.ssdk.m;
import com.welvarix.ssdk.o;
import com.welvarix.ssdk.p;
import com.welvarix.ssdk.q;
import com.welvarix.ssdk.r;
import com.welvarix.ssdk.s;
import com.welvarix.ssdk.t;
import com.welvarix.ssdk.v;
import com.welvarix.ssdk.y;

import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

import org.json.JSONObject;

public class f {
	/**
	 * Set only after a(Context) finishes every step, so that step runs once per process; an
	 * exception before the end leaves it false and a later call retries.
	 */
	private static boolean i;
	/**
	 * Status returned by d(): it starts at 1, becomes 0 after a successful init, 4 when no context
	 * could be found, or config.a when D.a returns a config.
	 */
	private static int k = 1;
	private String e = null;
	private String f = null;
	private String g = null;
	private String b;
	/**
	 * Volatile so the double-checked locking in the factory sees a fully built instance.
	 */
	private static volatile f h;
	/**
	 * Extra key-value pairs set through a(HashMap) and serialized by key 133; it is static, so
	 * every instance shares it.
	 */
	private static Map j_3;
	private int d;
	private int c;
	public Context a_4;
	/**
	 * Config from D.a, set only on the path where no instance is created.
	 */
	private static C l;

	private f(Context context, String appId) {
		this.a_4 = context;
		this.b = appId;
	}

	public static int d() {
		return k;
	}

	public static String b() {
		return h != null ? h.b : null;
	}

	public static String c() {
		return h != null ? h.e : null;
	}

	public static f e() {
		return h;
	}

	public static C f() {
		return l;
	}

	/**
	 * Returns one value per numbered key, most of them strings. Key 136 returns raw bytes, and
	 * unknown keys, 130 and 132 return null. Keys 125, 128 and 202 return the empty string that
	 * userId starts with.
	 */
	public Object a(int key, Object param) {
		String userId = "";
		switch (key) {
			case 120:
				userId = o.b();
				break;
			case 121:
				// On API 24 and up this reads the first entry of the user's locale list; older
				// releases fall back to the default Locale.
				if (Build.VERSION.SDK_INT >= 24) {
					userId = LocaleList.getDefault().get(0).getLanguage();
				} else {
					userId = Locale.getDefault().getLanguage();
				}
				break;
			case 122:
				try {
					// Short (style 0) standard-time name of the default zone; when it is null the
					// method returns "" at once instead of trimming.
					userId = TimeZone.getDefault().getDisplayName(false, 0);
				} catch (Throwable ex) {
					userId = null;
				}
				if (userId != null) {
					userId = userId.trim();
				} else {
					return "";
				}
				break;
			case 123:
				userId = r.a(a_4);
				break;
			case 124:
				userId = "[]";
				break;
			case 125:
				break;
			case 126:
				userId = p.a(a_4);
				break;
			case 128:

				break;
			case 129:
				userId = q.b(a_4);
				break;

			case 130:
				userId = null;
				break;
			case 131:
				userId = M.a();
				break;
			case 132:
				// Runs the stage logic with param as the stage name, then returns null.
				a((String) param);
				userId = null;
				break;
			case 133:
				String extraJson = null;
				try {
					JSONObject obj = new JSONObject();
					// If no map has been set, j_3 is null, the iteration throws, and the catch
					// turns the result into "{}".
					Iterator iterator = j_3.entrySet().iterator();
					while (iterator.hasNext()) {
						Map.Entry entry = (Map.Entry) iterator.next();
						// Null values become "" because putting null into a JSONObject removes the
						// key instead of storing it.
						if (entry.getValue() == null) {
							obj.put((String) entry.getKey(), "");
						} else {
							obj.put((String) entry.getKey(), entry.getValue());
						}
					}
					extraJson = obj.toString();
				} catch (Throwable ex) {

					extraJson = null;
				}
				if (extraJson == null) {
					userId = "{}";
				} else {
					userId = extraJson.trim();
				}

				break;
			case 134:
				userId = t.a(a_4).b();
				break;
			case 135:
				// SHA1 fingerprint of the signing certificate, colon separated
				userId = null;
				try {
					PackageInfo pack = a_4.getPackageManager().getPackageInfo(a_4.getPackageName(), PackageManager.GET_SIGNATURES);
					// Only the first signer certificate is hashed.
					byte[] sign = pack.signatures[0].toByteArray();
					MessageDigest md = MessageDigest.getInstance("SHA1");
					if (md != null) {
						byte[] cert = md.digest(sign);
						StringBuilder certHex = new StringBuilder();
						for (byte b : cert) {
							// Adding 0x100 forces three hex digits, so substring(1, 3) keeps a
							// leading zero. Byte 0x0A gives "10a" and then "0A"; byte -1 gives
							// 0x1FF and then "FF".
							certHex.append(Integer.toHexString(0x0100 + (b & 0x00FF)).substring(1, 3).toUpperCase());
							certHex.append(":");
						}
						// Drops the colon left after the last byte.
						certHex.setLength(certHex.length() - 1);
						userId = certHex.toString();
					}
				} catch (Throwable ex) {
					ex.printStackTrace();
				}
				break;
			case 136:
				try {
					PackageInfo pack = a_4.getPackageManager().getPackageInfo(a_4.getPackageName(), PackageManager.GET_SIGNATURES);
					byte[] sign = pack.signatures[0].toByteArray();
					// Returns the certificate bytes themselves, not a string, so callers must cast
					// according to the key.
					return sign;
				} catch (Throwable ex) {
					ex.printStackTrace();
				}
				userId = null;
				break;
			case 140:
				userId = s.a(a_4).c();
				break;
			case 141:
				// Stays -1 when there is no context or the setting can't be read.
				int brightness = -1;
				if (a_4 != null) {
					try {
						brightness = Settings.System.getInt(a_4.getContentResolver(),
								Settings.System.SCREEN_BRIGHTNESS, -1);
					} catch (Throwable ex) {

					}
				}
				userId = String.valueOf(brightness);
				break;
			case 142:

				try {
					userId = a_4.getPackageResourcePath();
				} catch (Throwable ex) {
					userId = null;
				}
				if (userId != null) {
					userId = userId.trim();
				} else {
					return "";
				}
				break;
			case 143:
				userId = r.b(a_4);
				break;
			case 144:
				userId = s.a(a_4).b();
				break;
			case 201:

				try {
					// Same null-to-"" rule as keys 122 and 142.
					userId = Settings.Secure.getString(a_4.getContentResolver(), "android_id");
				} catch (Throwable ex) {
					userId = null;
				}
				if (userId != null) {
					userId = userId.trim();
				} else {
					return "";
				}
				break;
			case 202:

				break;
			case 236:

				try {
					Class systemProperties = Class.forName("android.os.SystemProperties");
					Method methodName = systemProperties.getDeclaredMethod("get", String.class);
					// param is the system property name; any reflection failure gives null.
					userId = (String) methodName.invoke(null, (String) param);
				} catch (Throwable ex) {
					userId = null;
				}
				break;
			case 145:
				// Wi-Fi enabled flag followed by SIM ready flag
				StringBuilder builder = new StringBuilder();
				// The result is two digits, Wi-Fi first and then SIM. "10" means Wi-Fi is on and
				// the SIM is not ready; a missing service counts as 0.
				Context context = a_4;
				WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
				if (wifiManager != null) {
					boolean enable = wifiManager.isWifiEnabled();
					builder.append("").append(enable ? "1" : "0");
				} else {
					builder.append("").append("0");
				}
				TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
				if (telephonyManager != null) {
					int simState = telephonyManager.getSimState();
					builder.append(simState == TelephonyManager.SIM_STATE_READY ? "1" : "0");
				} else {
					builder.append("0");
				}
				userId = builder.toString();
				break;
			default:
				userId = null;
		}
		return userId;
	}

	/**
	 * Returns the singleton or null. When D.a returns a config, k and l are set but h stays null,
	 * so this call returns null and a later call runs the whole check again.
	 */
	public static f a(Context context, String appId, int conf, int platform, int channel) {
		if (h == null) {
			synchronized (f.class) {
				if (h == null) {
					Context appContext = null;
					// A null context leads to a reflective call to
					// ActivityThread.currentApplication; if that also gives nothing, k becomes 4
					// and null is returned.
					if (context != null) {
						appContext = context;
					} else {
						// Fall back to the current application when no context is given
						Application currentApplication = null;

						try {
							Class<?> activityThread = Class.forName("android.app.ActivityThread");


							try {
								Method method = activityThread.getMethod("currentApplication");
								currentApplication = (Application) method.invoke(null);
							} catch (Throwable ex) {

							}
						} catch (Throwable ex) {

						}
						appContext = currentApplication != null ? currentApplication.getApplicationContext() : null;
					}
					if (appContext != null) {
						v.a = conf;
						C config = D.a(appContext, "nms");

						if (config != null) {
							k = config.a;
							l = config;
						} else {
							f inst = new f(appContext, appId);
							inst.c = platform;
							inst.d = channel;
							// Sends package and path values to a.meta; the static flag i keeps
							// this to once per process.
							inst.a(appContext);


							// Persistent install id, created once
							String iid = "";
							// The install id is read from E.a's preferences, and a random UUID is
							// written back only when the id is missing or empty. It therefore
							// stays the same across launches, and commit() writes it
							// synchronously.
							SharedPreferences prefs = E.a(appContext);
							if (prefs != null) {
								iid = prefs.getString("iid", "");
							}
							if (TextUtils.isEmpty(iid)) {

								iid = UUID.randomUUID().toString();

								SharedPreferences newPrefs = E.a(appContext);
								if (newPrefs != null) {
									newPrefs.edit().putString("iid", iid).commit();
								}

							}

							// If no preferences were available, the fresh UUID is still passed to
							// key 104 but is not stored.
							if (!TextUtils.isEmpty(iid)) {
								a.meta(104, null, iid);
							}
							j.b(appContext);



							// The instance is published only after the setup above; the status
							// then becomes 0 and m.a runs a new c.
							h = inst;
							k = 0;
							m.a(new c());

						}

					} else {
						k = 4;
						return null;
					}
				}
			}
		}
		return h;
	}

	/**
	 * Stores the caller's ids before handing them to a.meta under keys 113, 112, 103 and 111. It
	 * then starts y and M and runs stage "CZL-L1st". Any exception from that follow-up is
	 * swallowed, and the fields stay set.
	 */
	public void a(String apiKey, String userId, String appVer, String deviceId) {
		this.e = userId;
		this.f = appVer;
		this.g = deviceId;
		a.meta(113, null, apiKey);
		a.meta(112, null, f);
		a.meta(103, null, userId);
		a.meta(111, null, deviceId);
		try {
			y.b();
			M.a(a_4, b, new d(this));

			a("CZL-L1st");



		} catch (Throwable ex) {

		}
	}

	/**
	 * Passes fixed and collected values to a.meta under keys 101 to 110 and 114. A lookup that
	 * fails is sent as "" and does not stop the rest.
	 */
	private void a(Context context) {
		if (context == null) return;
		if (i) return;
		try {
			String pkgName;
			String filePath;
			String apkPath;
			String extStoragePath;
			String dataPath;

			a.meta(101, null, "1");
			a.meta(102, null, b);
			a.meta(114, null, c);
			a.meta(105, null, "" + m.a(context));
			try {
				pkgName = context.getPackageName();
			} catch (Throwable ex) {
				pkgName = null;
			}
			a.meta(106, null, "" + (pkgName != null ? pkgName.trim() : ""));
			try {
				filePath = context.getFilesDir().getAbsolutePath();
			} catch (Throwable ex) {
				filePath = null;
			}
			a.meta(107, null, "" + (filePath != null ? filePath.trim() : ""));
			try {
				apkPath = context.getApplicationInfo().sourceDir;
			} catch (Throwable ex) {
				apkPath = null;
			}
			a.meta(108, null, "" + (apkPath != null ? apkPath.trim() : ""));
			try {
				extStoragePath = Environment.getExternalStorageDirectory().getAbsolutePath();
			} catch (Throwable ex) {
				extStoragePath = null;
			}
			a.meta(109, null, "" + (extStoragePath != null ? extStoragePath.trim() : ""));
			try {
				dataPath = Environment.getDataDirectory().getPath();
			} catch (Throwable ex) {
				dataPath = null;
			}
			a.meta(110, null, "" + (dataPath != null ? dataPath.trim() : ""));
			i = true;
		} catch (Throwable ex) {

		}
	}

	public void a(String stage) {
		try {

			// Only this stage schedules g on the handler from H.a().c(), delayed by 10000 ms (10
			// s); nothing is scheduled when that handler is null.
			if ("CZL-L1st".equals(stage)) {
				Handler mainHandler = H.a().c();
				if(mainHandler != null) {
					Runnable job = new g(a_4, stage);
					mainHandler.postDelayed(job, 10000);
				}
			}
			// Every stage, including unknown names, ends by handing a new e to m.a and calling
			// j.a().
			m.a(new e(this));
			j.a();
		} catch (Throwable ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Runs just the e task, without the stage's delayed g or j.a().
	 */
	public void a() {
		m.a(new e(this));
	}

	public void a(HashMap params) {
		// A null map is ignored, so the previous extra pairs stay in use.
		if (params != null) {
			j_3 = params;
		}
	}

	/**
	 * Each of these three setters ignores empty values and repeats of the current one; only a real
	 * change reaches a.meta and M.c().
	 */
	public synchronized void b(String userId) {
		if (!TextUtils.isEmpty(userId)) {
			if (!userId.equals(this.e)) {
				a.meta(103, null, userId);
				M.c();
				this.e = userId;
			}
		}
	}

	/**
	 * Same rule as b(String), for the device id under key 111.
	 */
	public synchronized void c(String deviceId) {
		if (!TextUtils.isEmpty(deviceId)) {
			if (!deviceId.equals(this.g)) {
				a.meta(111, null, deviceId);
				this.g = deviceId;
				M.c();
			}
		}
	}

	/**
	 * Same rule, for the app version under key 112.
	 */
	public synchronized void d(String appVer) {
		if (!TextUtils.isEmpty(appVer)) {
			if (!appVer.equals(this.f)) {
				a.meta(112, null, appVer);
				this.f = appVer;
				M.c();
			}
		}
	}
}

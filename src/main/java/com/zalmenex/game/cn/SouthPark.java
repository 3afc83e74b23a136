/*
 * Hosts a cocos2d-x game in an Android activity and connects requests from the native game to
 * in-app billing, an ad platform and Google Play Games. The native side calls thirdpartOpt with an
 * opcode: 0 sets up billing, 1 and 2 load or report product prices, 3 starts a purchase, 100–103
 * show or hide ads, and 200–204 open the games screens or submit progress. Ad and games work is
 * posted to adHandler and purchases to iapHandler, so it runs on the looper each handler was built
 * on. A finished purchase is consumed, and its result then reaches native code on the GL thread
 * through buyGoldCallBack. Activity lifecycle calls are passed on to the static ad instance and to
 * the GameHelper.
 */
package com.zalmenex.game.cn;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.android.vending.billing.IInAppBillingService;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.Player;
import com.zalmenex.game.MyAdInterface;
import com.zalmenex.game.NoAdActivity;
import com.zalmenex.game.TapJoyAdActivity;
import com.torveria.TorveriaActivity;
import com.torveria.TorveriaJniHelper;
import com.torveria.util.GameHelper;
import com.torveria.util.IabHelper;
import com.torveria.util.IabResult;
import com.torveria.util.Inventory;
import com.torveria.util.Purchase;
import com.torveria.util.SkuDetails;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Random;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.json.JSONException;

public class SouthPark extends TorveriaActivity implements GameHelper.GameHelperListener {
	static {
		// Runs once when the class loads, so the native library is present before any native
		// callback through TorveriaJniHelper.
		System.loadLibrary("cocos2dcpp");
	}
	
	static final String TAG = "cocos2d-x debug info"; 
	
	/**
	 * Static and replaced by each onCreate; the handler and login code always use the most recent
	 * layout.
	 */
	static LinearLayout adLinearLayout;
	
	/**
	 * Chooses the action in pushAcc: 0 submits a score, 1 unlocks an achievement, 2 increments
	 * one; set by opcodes 202–204.
	 */
	public static int identifyType = 0;
	/**
	 * Leaderboard or achievement id waiting to be sent; an empty string means nothing is pending,
	 * and pushAcc empties it after sending.
	 */
	public static String identifyGameHelper = "";
	/**
	 * Kept as text and parsed in pushAcc, as a long for scores and as an int for achievement
	 * steps.
	 */
	public static String gameHelperScore = "";
	/**
	 * Written by getPrice on a background thread and read by thirdpartOpt, hence volatile; it
	 * stays null until a price query succeeds.
	 */
	static volatile ArrayList<SkuDetails> productList = null;
	/**
	 * Product ids from opcode 1, used both for price queries and to find owned purchases that
	 * still need consuming.
	 */
	static ArrayList<String> productIdList = null;
	/**
	 * RC_UNUSED is the request code given to the leaderboard and achievement screens.
	 */
	final int RC_RESOLVE = 5000, RC_UNUSED = 5001;
	IabHelper mHelper;                               
	static final int RC_REQUEST = 10001; // It is the billing request code
	private IInAppBillingService billingservice;
	/**
	 * Becomes true only after billing setup succeeds; purchases and price queries check it first.
	 */
	private boolean iap_is_ok = false;
	/**
	 * Remembers a price request made before setup finished, so the setup listener can run getPrice
	 * once and clear it.
	 */
	private boolean needGetPrict = false;
	/**
	 * A value of 1 selects TapJoyAdActivity in onCreate; any other value selects NoAdActivity.
	 */
	private static int adPlatForm = 1; 
	/**
	 * Set from the marker files in onCreate; 0 means none was found, and a value n above 0 shows
	 * ad variant n-1 after login.
	 */
	public static int adType = 0;
	static MyAdInterface adInstance = null;
	
	public boolean needSyncPlayerInfo = false;
	Hashtable<String, String> userProperties = null;
	public static boolean needShowAd = true;

	/**
	 * Set in onCreate; the static callbacks and adHandler dereference it, so they assume an
	 * activity has been created.
	 */
	public static SouthPark instance = null;
	
	/**
	 * Message codes match the thirdpartOpt opcodes that post them. For 202–204 the handler reads
	 * identifyGameHelper, gameHelperScore and identifyType, which thirdpartOpt writes just before
	 * sending.
	 */
	static Handler adHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 100) {
				adInstance.showAd(0, instance,adLinearLayout);
			} else if (msg.what == 101) {
				logDebug(TAG, "adInstance showAd 1");
				adInstance.showAd(1, instance,adLinearLayout);
			} else if (msg.what == 102) {
				logDebug(TAG, "adInstance showAd 2");
				adInstance.showAd(2, instance,adLinearLayout);
			} else if (msg.what == 103) {
				logDebug(TAG, "adInstance hideAd");
				adInstance.hideAd(1, instance,adLinearLayout);
			} else if (msg.what == 200) {
				instance.onShowLeaderboardsRequested();
			} else if (msg.what == 201) {
				instance.onShowAchievementsRequested();
			} else if (msg.what == 202 || msg.what == 203 ||msg.what == 204) {
				instance.pushAccomplishments();
			}
		};
	};


	protected GameHelper gameHelper = null;
	/**
	 * Bit mask of CLIENT_* values, read only when getGameHelper first builds the helper.
	 */
	protected int mRequestedClients = CLIENT_GAMES;
	protected boolean mDebugLog = false;
	
	public static final int CLIENT_GAMES = 1;
	public static final int CLIENT_APPSTATE = 4;
	public static final int CLIENT_PLUS = 2;
	/**
	 * The union of the three flags: 1 | 2 | 4 = 7.
	 */
	public static final int CLIENT_ALL = 7;
	
	// Called when the inventory query finishes; consumes the first owned product found.
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		// Because of the break, at most one owned product is consumed per query; its result goes
		// through mConsumeFinishedListener to the native side.
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
			logDebug(TAG, "Query inventory finished.");
			if (result.isFailure()) {
				complain("Failed to query inventory: " + result); return;
			} else {
				logDebug(TAG, "Query inventory was successful.");
				if (productIdList != null && productIdList.size() != 0) {
					for (String s : productIdList) {
						Purchase pur = inventory.getPurchase(s);
						if (pur != null) {
							mHelper.consumeAsync(pur, mConsumeFinishedListener);
							break;
						}
					}
				}
			}
		}
	};

	// Called when consumption is complete
	IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
		// Passes 1 to the native side when consumption succeeds and 2 when it fails, with the
		// purchase JSON and signature either way.
		public void onConsumeFinished(final Purchase purchase, IabResult result) {
			logDebug(TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);
			if (result.isSuccess()) {
				logDebug(TAG, "OnConsumeFinishedListener." + purchase.getSku());
				SouthPark.buyGoldCallBack(1, purchase.getSku(), purchase.getOriginalJson(), purchase.getSignature());
			} else {
				complain("Error while consuming: " + result);
				SouthPark.buyGoldCallBack(2, purchase.getSku(), purchase.getOriginalJson(), purchase.getSignature());
			}
		}
	};

	// Called when a purchase flow finishes
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		// A successful purchase is consumed at once so the same product can be bought again. On
		// failure only an alert is shown, and nothing reaches buyGoldCallBack from here.
		public void onIabPurchaseFinished(IabResult result, final Purchase purchase) {
			logDebug(TAG, "Purchase finished: " + result + ", purchase: " + purchase);
			if (result.isFailure()) {
				complain("Error purchasing: " + result); return;
			} else {
				logDebug(TAG, "Purchase successful." + purchase.getSku());
				logDebug(TAG, "consumeAsync." + purchase.getSku());
				mHelper.consumeAsync(purchase, mConsumeFinishedListener);
			}
		}
	};

	/**
	 * Message 2 carries the product id in obj. The purchase flow's result comes back through
	 * onActivityResult, where mHelper handles request code RC_REQUEST.
	 */
	Handler iapHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
				case 2: {
					if (iap_is_ok) {
						String pId = (String) msg.obj;
						mHelper.launchPurchaseFlow(SouthPark.this, pId, RC_REQUEST, mPurchaseFinishedListener);
					} else {
						showMessage("提示", "Google Play初始化失败,当前无法进行支付，请确定您所在地区支持Google Play支付或重启游戏再试！");
					}
				}
				case 1: break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set first, because the static helpers and handlers used below read it.
		instance = this;
		if (gameHelper == null) {
			getGameHelper();
		}
		gameHelper.setup(this);
		// With auto-connect off, sign-in starts only when a games request finds the user signed
		// out.
		gameHelper.setConnectOnStart(false);

		try {
			// Checks the marker files with suffixes 0 to 3, and the first one found wins; for
			// example, if only the file ending in 2 exists, adType becomes 2 and login shows ad
			// variant 1.
			for (int i = 0; i <= 3; i++) {
				File f = new File(Environment.getExternalStorageDirectory()
						+ "/.evil.adType." + i);
				logDebug(TAG, f.getAbsolutePath());
				if (f.exists()) {
					adType = i;
					break;
				}
			}
			logDebug(TAG, "adType  is " + adType);

		} catch (Exception e) {
			e.printStackTrace();
		}
		
		adLinearLayout = new LinearLayout(this);
		// The ad layout overlays the whole game view.
		addContentView(adLinearLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));

		// adInstance is static and survives activity recreation, so the ad platform that
		// adPlatForm names is made only when none exists.
		if (adInstance == null) {
			adInstance = adPlatForm == 1 ? new TapJoyAdActivity() : new NoAdActivity();
		}
		logDebug(TAG, "adInstance onCreate");
		// The ad instance may come from an earlier activity, so it is handed the new layout here.
		adInstance.onCreate(savedInstanceState, instance,adLinearLayout);
	}
	 
	@Override  
	protected void onActivityResult(int request, int response, Intent data) {   
		logDebug(TAG, "onActivityResult(" + request + "," + response + ","+ data);
		// The billing helper sees each result first; the games helper below receives every result
		// whether or not billing handled it.
		if (mHelper == null || !mHelper.handleActivityResult(request, response, data)) {
			super.onActivityResult(request, response, data);
		} else {
			logDebug(TAG, "onActivityResult handled by IABUtil.");
		}
		if (gameHelper != null) {
			gameHelper.onActivityResult(request, response, data);
		}
	}

	@Override  
	protected void onDestroy() {  
		super.onDestroy();  
		// Setting mHelper to null makes onActivityResult skip the billing helper from now on.
		if (mHelper != null) mHelper.dispose();
		mHelper = null;
		
		logDebug(TAG, "adInstance onDestroy");
		adInstance.onDestroy(instance);
	}
	
	@Override
	public Cocos2dxGLSurfaceView onCreateView() {
		Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
		// TestCpp should create stencil buffer
		glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);

		return glSurfaceView;
	}
	
	/**
	 * Native code runs on the GL thread, so the result is posted there instead of being called
	 * from the billing listener's thread.
	 */
	public static void buyGoldCallBack(final int ret, final String pId,
			final String purchaseData, final String dataSignature) {
		instance.runOnGLThread(new Runnable() {
			public void run() {
				logDebug(TAG, "buy Gold call back " + ret + "----" + pId
						+ "purchaseData " + purchaseData + "--dataSignature"
						+ dataSignature);
				TorveriaJniHelper.nativeCallBuyGold(ret, pId, purchaseData,
						dataSignature);
			};

		});
	}

	/**
	 * Passes the count to native code on the GL thread, with an empty string as the second
	 * argument.
	 */
	public static void getFreeGoldSucc(final int num) {
		instance.runOnGLThread(new Runnable() {
			public void run() {
				TorveriaJniHelper.nativeGetFreeGoldSucc(num, "");
			};
		});
	}

	@Override
	public String thirdpartOpt(int opt, final String param) {
		if (opt == 0) {
			// For opcode 0, param is the key handed to IabHelper.
			mHelper = new IabHelper(this, param);
			mHelper.enableDebugLogging(true);
			logDebug(TAG, "Starting setup." + param);

			mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
				public void onIabSetupFinished(IabResult result) {
					logDebug(TAG, "Setup finished.");
					if (!result.isSuccess()) {
						// Oh noes, there was a problem.
						complain("Problem setting up in-app billing: " + result);
						return;
					}
					// Hooray, IAB is fully set up. Now, let's get an inventory
					// of stuff we own.
					iap_is_ok = true;
					mHelper.queryInventoryAsync(mGotInventoryListener);
					logDebug(TAG, "Setup successful. Querying inventory.");
					if (needGetPrict) {
						needGetPrict = false;
						// getPrice makes a synchronous remote call to the billing service, so it
						// runs on its own thread.
						new Thread(new Runnable() {

							@Override
							public void run() {
								getPrice();
							}
						}).start();
					}
				}
			});
		} else if (opt == 1) {
			// For example, "a;b" becomes the list [a, b], which replaces any earlier list.
			String[] pList = param.split(";");
			productIdList = new ArrayList<String>();
			for (String s : pList) {
				productIdList.add(s);
			}
			if (iap_is_ok) {
				new Thread(new Runnable() {
					public void run() {
						getPrice();
					}
				}).start();
			} else {
				needGetPrict = true;
			}
		} else if (opt == 2) {
			// Builds "sku:price;" for each product, for example "a:0.99;b:1.99;". Until prices are
			// loaded it returns an empty string and starts a fetch, so the caller has to ask
			// again.
			String returnValue = "";
			if (productList != null) {
				for (SkuDetails pp : productList) {
					returnValue += pp.getSku() + ":" + pp.getPrice();
					returnValue += ";";
				}
				return returnValue;
			} else {
				if (iap_is_ok) {
					new Thread(new Runnable() {
						public void run() {
							getPrice();
						}
					}).start();
				} else {
					needGetPrict = true;
				}
				return returnValue;
			}
		} else if (opt == 3) {
			// If prices are not loaded yet, only a fetch is started and no purchase begins. If
			// billing is not ready, this opcode does nothing.
			if (iap_is_ok) {
				if (productList != null) {
					Message message = new Message();
					message.what = 2;
					message.obj = param;
					iapHandler.sendMessage(message);
				} else {
					new Thread(new Runnable() {
						public void run() {
							getPrice();
						}
					}).start();
				}
			}
		} else if (opt == 100) {
			logDebug(TAG, "adInstance showAd 0");
			adHandler.sendEmptyMessage(opt);
		} else if (opt == 101) {
			logDebug(TAG, "adInstance showAd 1");
			adHandler.sendEmptyMessage(opt);
		} else if (opt == 102) {
			logDebug(TAG, "adInstance showAd 2");
			adHandler.sendEmptyMessage(opt);
		} else if (opt == 103) {
			logDebug(TAG, "adInstance hideAd");
			adHandler.sendEmptyMessage(opt);
		}else if (opt == 200) {
			adHandler.sendEmptyMessage(opt);
		} else if (opt == 201) {
			adHandler.sendEmptyMessage(opt);
		} else if(opt == 202) {   //score
			// param has the form "leaderboardId:score" and must contain the colon.
			String[] info = param.split(":");
			identifyGameHelper = info[0];
			gameHelperScore = info[1];
			identifyType = 0;
			adHandler.sendEmptyMessage(opt);
		} else if(opt == 203) { //achievement
			// param is just the achievement id, and no score is used.
			identifyGameHelper = param;
			gameHelperScore = "";
			identifyType = 1;
			adHandler.sendEmptyMessage(opt);
		} else if(opt == 204){
			// param has the form "achievementId:steps".
			String[] info = param.split(":");
			identifyGameHelper = info[0];
			gameHelperScore = info[1];
			identifyType = 2;
			adHandler.sendEmptyMessage(opt);
		}
		return "";
	}

	private void getPrice() {
		if (iap_is_ok) {
			// Uses the raw service to query SKU details with API version 3 and item type "inapp".
			billingservice = mHelper.getService(); // 实例Billing
			Bundle querySkus = new Bundle();
			querySkus.putStringArrayList("ITEM_ID_LIST", productIdList);
			try {
				Bundle skuDetails = billingservice.getSkuDetails(3,getPackageName(), "inapp", querySkus);
				ArrayList<String> list = skuDetails.getStringArrayList("DETAILS_LIST");
				// When DETAILS_LIST is missing, productList keeps its old value; entries that fail
				// to parse are skipped.
				if (list != null) {
					ArrayList<SkuDetails> details = new ArrayList<SkuDetails>();
					for (String thisResponse : list) {
						try {
							SkuDetails d = new SkuDetails(thisResponse);
							logDebug(TAG, "SkuDetails Info: " + d.getSku()
									+ ", price: " + d.getPrice());
							details.add(d);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					// The list is filled completely before it is assigned, so readers never see it
					// half built.
					productList = details;
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Logs the error and shows it in a dialog; the billing listeners call it.
	 */
	void complain(String message) {
		Log.e(TAG, "**** TrivialDrive Error: " + message);
		alert("Error: " + message);
	}

	void alert(String message) {
		AlertDialog.Builder bld = new AlertDialog.Builder(this);
		bld.setMessage(message);
		bld.setNeutralButton("OK", null);
		logDebug(TAG, "Showing alert dialog: " + message);
		bld.create().show();
	}

	private void showMessage(String title, String message) {
		new AlertDialog.Builder(this).setTitle(title).setMessage(message)
				.setPositiveButton("确定", null).show();
	}

	@Override
	public void onPlayerLoginSucc(final String uuid) {
		Log.v(TAG, "on player login succ " + uuid);
		// A new table is built on each login.
		userProperties = new Hashtable<String, String>();
		userProperties.put("accountname", uuid);
		
		logDebug(TAG, "adInstance onPlayerLoginSucc");
		adInstance.onPlayerLoginSucc(instance,uuid);

		// Turns marker values 1 to 3 into ad variants 0 to 2.
		if (adType > 0) {
			logDebug(TAG, "adInstance showAd adType-1");
			adInstance.showAd(adType-1, instance,adLinearLayout);
		}
	}
	
	
	@Override
	protected void onPause() {
		super.onPause();
		logDebug(TAG, "adInstance onPause");
		adInstance.onPause(instance);
	}

	@Override
	protected void onResume() {
		super.onResume();
		logDebug(TAG, "adInstance onResume");
		adInstance.onResume(instance);
	}

	@Override
	protected void onStart() {
		super.onStart();
		logDebug(TAG, "adInstance onStart");
		adInstance.onStart(instance);
		if (gameHelper != null) {
			gameHelper.onStart(this);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		logDebug(TAG, "adInstance onStop");
		adInstance.onStop(instance);
		if (gameHelper != null) {
			gameHelper.onStop();
		}
	}

	@Override
	public void notifyEvent(String evt) {

	}
	
	// Picks a random line of the bundled robot.txt asset and logs in with it.
	public void getPlayerInfo() {
		// Reads the asset on the calling thread, then logs in on the UI thread with the chosen
		// line.
		final String fileName = "robot.txt";
		 
		InputStream in = null;
		BufferedReader buf = null;
		int total = 11252;
		try {

			Random r = new Random(System.currentTimeMillis());
			// index lies in 0 to total-1; if the file has fewer lines than index, the loop ends at
			// end of file and sj is null.
			int index = r.nextInt(total);
			in = getResources().getAssets().open(fileName);
			InputStreamReader isr = new InputStreamReader(in);
			buf = new BufferedReader(isr);

			String sj = buf.readLine();
			int i = 0;
			// For example, index 3 reads four lines and keeps the fourth.
			while (sj != null && index > i) {

				sj = buf.readLine();
				i++;
			}

			final String s = sj;
			instance.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					instance.onPlayerLoginSucc(s);
				}

			});

		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				buf.close();
				in.close();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}

	}
	/**
	 * Blocking GET whose response lines are joined with no separator; the text is used as the
	 * login id on the UI thread and also returned, or null if any step throws.
	 */
	public String executeHttpGet() {
		String result = null;
		URL url = null;
		HttpURLConnection connection = null;
				 
		InputStreamReader in = null;
		try {
			url = new URL("http://game-server.example:8080/evil/RandomPlayerServlet/");
			connection = (HttpURLConnection) url.openConnection();
			connection.setRequestProperty("Charset", "utf-8");
			in = new InputStreamReader(connection.getInputStream());
			 
			   final BufferedReader bufferedReader = new BufferedReader(in);
               StringBuffer strBuffer = new StringBuffer();
               String line = null;
               while ((line = bufferedReader.readLine()) != null) {
                       strBuffer.append(line);
               }
           
               result = strBuffer.toString();
			logDebug(TAG,  "reusultt is ===========" + result);
			
			
			final String s = result;
			// Login touches the ad views, so it runs on the UI thread.
			instance.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					instance.onPlayerLoginSucc(s);
				}

			});
			
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (connection != null)
				connection.disconnect();

			if (in != null)
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}

		return result;
	}	

	/**
	 * Takes effect only if called before getGameHelper first creates the helper.
	 */
	protected void setRequestedClients(int requestedClients) {
		mRequestedClients = requestedClients;
	}

	public GameHelper getGameHelper() {
		if (gameHelper == null) {
			gameHelper = new GameHelper(this, mRequestedClients);
			gameHelper.enableDebugLog(mDebugLog);
		}
		return gameHelper;
	}

	/**
	 * This and the wrappers below assume onCreate has already created gameHelper.
	 */
	protected GoogleApiClient getApiClient() {
		return gameHelper.getApiClient();
	}

	protected boolean isSignedIn() {
		return gameHelper.isSignedIn();
	}

	protected void beginUserInitiatedSignIn() {
		gameHelper.beginUserInitiatedSignIn();
	}

	protected void signOut() {
		gameHelper.signOut();
	}

	protected void showAlert(String message) {
		gameHelper.makeSimpleDialog(message).show();
	}

	protected void showAlert(String title, String message) {
		gameHelper.makeSimpleDialog(title, message).show();
	}

	/**
	 * Stored as well, so a helper created later still picks up the setting.
	 */
	protected void enableDebugLog(boolean enabled) {
		mDebugLog = enabled;
		if (null != gameHelper) {
			gameHelper.enableDebugLog(enabled);
		}
	}

	@Deprecated
	protected void enableDebugLog(boolean enabled, String tag) {
		Log.w(TAG,
				"BaseGameActivity.enabledDebugLog(bool,String) is deprecated. "
						+ "Use enableDebugLog(boolean)");
		enableDebugLog(enabled);
	}

	protected String getInvitationId() {
		return gameHelper.getInvitationId();
	}

	protected void reconnectClient() {
		gameHelper.reconnectClient();
	}

	protected boolean hasSignInError() {
		return gameHelper.hasSignInError();
	}

	protected GameHelper.SignInFailureReason getSignInError() {
		return gameHelper.getSignInError();
	}

	@Override
	public void onSignInFailed() {
		;
	}

	@Override
	public void onSignInSucceeded() {
		// The games client can return no player, in which case "???" is used.
		Player p = Games.Players.getCurrentPlayer(getApiClient());
		String displayName;
		if (p == null) {
			Log.w(TAG, "mGamesClient.getCurrentPlayer() is NULL!");
			displayName = "???";
		} else {
			displayName = p.getDisplayName();
		}
		System.out.println("Hello, " + displayName);
		
		
		// Sends a request that was queued while signed out, since pushAccomplishments started
		// sign-in instead of sending it.
		if(identifyGameHelper.length () > 0) {
			pushAcc();
		}
	}

	/**
	 * When signed out, this only starts sign-in; the screen does not open afterwards until
	 * requested again.
	 */
	public void onShowAchievementsRequested() {
		if (isSignedIn()) {
			startActivityForResult(Games.Achievements.getAchievementsIntent(getApiClient()),RC_UNUSED);
		} else {
			beginUserInitiatedSignIn();
		}
	}

	public void onShowLeaderboardsRequested() {
		if (isSignedIn()) {
			startActivityForResult(Games.Leaderboards.getAllLeaderboardsIntent(getApiClient()), RC_UNUSED);
		} else {
			beginUserInitiatedSignIn();
		}
	}
	
	void pushAccomplishments() {
		if (!isSignedIn()) {
			System.out.println("pushAccomplishe is no signed id");
			beginUserInitiatedSignIn();
		} else {
			pushAcc();	
		}
	}
	
	/**
	 * Parses the stored score, for example "1500" gives 1500L. It clears the id afterwards so a
	 * later sign-in does not send it again.
	 */
	void pushAcc() {
		if(identifyType == 0) {
			Games.Leaderboards.submitScore(getApiClient(),identifyGameHelper,Long.valueOf(gameHelperScore));
		} else if (identifyType == 1) {
			Games.Achievements.unlock(getApiClient(), identifyGameHelper);
		} else if(identifyType == 2) {
			Games.Achievements.increment(getApiClient(), identifyGameHelper,Integer.valueOf(gameHelperScore));
		}
		identifyGameHelper = "";
	}
}

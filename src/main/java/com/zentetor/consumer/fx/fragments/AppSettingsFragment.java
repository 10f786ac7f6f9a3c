/*
 * Builds the app settings screen and connects each of its controls to an action: emailing zipped
 * log files, sending feedback or an account deletion request by email, opening the camera purchase
 * link and the privacy policy, switching logging on and off, logging out, showing open source
 * licenses, and a hidden toggle for video statistics. Everything is wired in initUi, which runs
 * once per created view. Log sending gathers the existing log files, zips them on a background
 * thread in ZipLogOperation, and starts the prepared mail intent only after the zip step finishes.
 * The logging switch and the debug video flag are both stored in the "shared_prefs" preferences
 * file, and onStart reloads the debug flag into a static field that the version label's tap
 * handler flips.
 */
package com.zentetor.consumer.fx.fragments;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.TextView;

import com.zentetor.consumer.fx.R;
import com.zentetor.consumer.fx.managers.LoginManager;
import com.zentetor.consumer.fx.activities.MainActivity;
import com.zentetor.consumer.fx.activities.PrivacyPolicyActivity;
import com.zentetor.consumer.fx.application.LogService;
import com.zentetor.consumer.fx.entities.Camera;
import com.zentetor.consumer.fx.licenses.PinnedHeaderListViewLicence;
import com.zentetor.consumer.fx.managers.CameraManager;
import com.zentetor.consumer.fx.managers.ConfigurationManager;
import com.zentetor.consumer.fx.managers.FlirMarketingManager;
import com.zentetor.consumer.fx.pandaEvents.PandaHelper;
import com.zentetor.consumer.fx.utils.ClearAllDataUtil;
import com.zentetor.consumer.fx.utils.CompressionUtils;
import com.zentetor.consumer.fx.utils.DeviceUtils;
import com.zentetor.consumer.fx.utils.GoogleAnalyticsTracker;
import com.zentetor.consumer.fx.utils.ProgressDialogManager;
import com.zentetor.consumer.fx.utils.SecurePreferences;
import com.zentetor.consumer.fx.utils.StringUtils;
import com.zentetor.consumer.fx.utils.Toaster;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.dalrenix.sdk.PPEventsManager;

import de.psdev.licensesdialog.LicenseResolver;
import de.psdev.licensesdialog.LicensesDialog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

public class AppSettingsFragment extends Fragment {

    /**
     * Static, so it is shared by every instance of this fragment; onStart reloads it from
     * preferences, and the version-label tap handler flips it and writes the new value back.
     */
    private static boolean mSDebugInfo;
    /**
     * Counts taps on the version label and goes back to zero after every tenth tap, so each group
     * of ten taps flips the flag once.
     */
    private int mClickCount = 0;
	
	static {
		// Runs once, when the class loads, so the licenses dialog can resolve this extra license
		// before any notice refers to it.
		LicenseResolver.registerLicense(new PinnedHeaderListViewLicence());
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        GoogleAnalyticsTracker.sendScreenView("Screen App settings");
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View rootView = inflater.inflate(R.layout.fragment_app_settings, container, false);
		
		// Every listener is attached here, so each new view gets a full set of handlers.
		initUi(rootView);
		
		return rootView;
	}
	
	private void initUi(View view) {
		final Button sendLogsButton = (Button) view.findViewById(R.id.app_settings_send_logs);
		sendLogsButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
                GoogleAnalyticsTracker.sendEvent("AppSettings Event", "App settings send logs pressed");
				// Nothing happens, not even a toast, if the cache directory is not writable or has
				// no tempCache folder, because both checks just skip the rest of the handler.
				File cacheDir = StorageUtils.getCacheDirectory(getActivity().getApplicationContext());
					if (cacheDir.canWrite()) {
						File tempCacheFolder = new File(cacheDir, "tempCache");
						
						if (tempCacheFolder.exists()) {
							Intent sendIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
							sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { ConfigurationManager.getInstance().getEmailForLogs() });
							sendIntent.putExtra(Intent.EXTRA_TEXT, getBodyForLogsEmail()); // body
							sendIntent.putExtra(Intent.EXTRA_SUBJECT, "FLIR FX Logs for user: " + SecurePreferences.getInstance().getString("username"));
							sendIntent.setType("text/html");
							
							File firstLogFile = new File(tempCacheFolder, "flir_first_logs.txt");
							File secondLogFile = new File(tempCacheFolder, "flir_second_logs.txt");
							
							// A zip left over from an earlier send is deleted so the archive is
							// rebuilt from the current log files.
							File zippedLogFiles = new File(tempCacheFolder, "FLIR_FX_LOGS.zip");
							if (zippedLogFiles.exists()) {
								zippedLogFiles.delete();
							}
							
							ArrayList<Uri> uris = new ArrayList<Uri>();
                            
                            // Only log files that exist are passed to the zipper, so with just the
                            // second file present the archive holds only that one file.
                            ArrayList<File> files = new ArrayList<File>();
                            if (firstLogFile.exists()) {
                                files.add(firstLogFile);
                            }
                            
                            if(secondLogFile.exists()){
                                files.add(secondLogFile);
                            }
                            
                            if (firstLogFile.exists() || secondLogFile.exists()) {
                                // Only the zip is attached, not the raw text files; the mail
                                // intent is started later in ZipLogOperation.onPostExecute, after
                                // the archive has been written.
                                sendIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
                                
                                uris.add(Uri.fromFile(zippedLogFiles)); // This is the ZIP file log
                                
                                // The file list goes in the first parameter slot and the target
                                // zip in the second; ZipLogOperation.doInBackground casts them
                                // back in that order.
                                new ZipLogOperation(sendIntent).execute(files, zippedLogFiles);
                                
                            } else {
                                Toaster.show(R.string.log_files_do_not_exist);
                            }
						}
					}
			}
		});
		
		view.findViewById(R.id.app_settings_send_feedback).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
                GoogleAnalyticsTracker.sendEvent("AppSettings Event", "App settings send feedback pressed");
                // If marketing info has not loaded, the recipient stays an empty string and the
                // mail client still opens with no address filled in.
                String email = "";
                if (FlirMarketingManager.getInstance().isInitialized()) {
                    email = FlirMarketingManager.getInstance().getMarketingInfo().getEmailAddressForFeedback();
                }
                
			    Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
			    emailIntent.setType("text/plain");
			    emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{email});
			    emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.email_feedback_subject));
			    // The body format string gets four values in this order: username, app version
			    // name, device name and API version.
			    emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, getString(R.string.email_feedback_body, 
                                                                                  SecurePreferences.getInstance().getString("username"), 
                                                                                  StringUtils.getAppVersionName(), 
                                                                                  DeviceUtils.getDeviceName(), 
                                                                                  DeviceUtils.getAPIVerison()));	
			    
			    boolean isEmailActivityExists = true;
			    // ActivityNotFoundException means no app on the device handles ACTION_SEND, which
			    // is reported to the user as having no email client.
			    try {
			        startActivity(emailIntent);
			    } catch (android.content.ActivityNotFoundException ex) {
			        isEmailActivityExists = false;
			    }
			    
			    if (!isEmailActivityExists) {
			        Toaster.show(R.string.error_no_email_client);
			    }
			}
		});
		
		view.findViewById(R.id.app_settings_get_more_cameras).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
                GoogleAnalyticsTracker.sendEvent("AppSettings Event", "App settings get more cameras pressed");
                // The purchase URL comes from marketing info, so the link is offered only after
                // that info is initialized; otherwise a toast says the data is unavailable.
                if (FlirMarketingManager.getInstance().isInitialized()) {
                    String url = FlirMarketingManager.getInstance().getMarketingInfo().getCameraPurchaseURL();
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(url));
                    startActivity(i);
                    
                    // Panda Event
                    HashMap<String, String> properties = new HashMap<String, String>();
                    // The event is sent after the browser intent is started and records where the
                    // link was opened from, along with the exact URL.
                    properties.put("Refer", "AppSettings");
                    properties.put("url", url);
                    PandaHelper.send("WebReference", properties);
                    
                    
                } else {
                    Toaster.show(R.string.marketing_data_unavailable);
                }
			}
		});
		
		view.findViewById(R.id.app_settings_privacy_policy).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
                GoogleAnalyticsTracker.sendEvent("AppSettings Event", "App settings privacy policy pressed");
			    // Opening the privacy policy also depends on marketing info being initialized,
			    // just as the purchase link does.
			    if (FlirMarketingManager.getInstance().isInitialized()) {
                    startActivity(PrivacyPolicyActivity.getIntent(getActivity(), false));
                } else {
                    Toaster.show(R.string.marketing_data_unavailable);
                }
			    
			}
		});

        view.findViewById(R.id.app_settings_delete_account).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only shows a confirmation dialog; the email is sent only if the user presses OK.
                deleteAccount(getContext());
            }
        });
		
		final CompoundButton loggingCheckBox = (CompoundButton) view.findViewById(R.id.app_settings_logging);
        final SharedPreferences sp = getActivity().getSharedPreferences("shared_prefs", Context.MODE_PRIVATE);
		// A missing key reads as true, so logging is on until the user turns it off.
		boolean isLoggigEnabled = sp.getBoolean("logging state", true);
		loggingCheckBox.setChecked(isLoggigEnabled); //default logging state is enabled
        // The send logs button is enabled only while logging is on, and its text color matches
        // that state.
        sendLogsButton.setEnabled(isLoggigEnabled);
        initSendLogsColor(sendLogsButton, isLoggigEnabled);
		loggingCheckBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The new state is written with commit, which saves it synchronously before the
                // service is started or stopped.
                sp.edit().putBoolean("logging state", isChecked).commit();

				if (isChecked) {
					// start logging service
					getActivity().startService(new Intent(getActivity(), LogService.class));
				} else {
					LogService.stop();
				}
                
                initSendLogsColor(sendLogsButton, isChecked);
				sendLogsButton.setEnabled(isChecked);
			}
		});
		
		((TextView) view.findViewById(R.id.app_settings_app_version)).setText(" " + StringUtils.getAppVersionName());
		((TextView) view.findViewById(R.id.app_settings_active_user)).setText(" " + SecurePreferences.getInstance().getString("username"));
		
		final Button logoutButton = (Button) view.findViewById(R.id.app_settings_logout);
		logoutButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
                GoogleAnalyticsTracker.sendEvent("AppSettings Event", "App settings logout pressed");

                // The order here matters: push notifications are unsubscribed and the user is
                // forgotten before app data is cleared, and MainActivity restarts only after that.
                PPEventsManager.getInstance().unsubscribeFromPushNotifications();
                LoginManager.getInstance().forgetUser();
                ClearAllDataUtil.clearApplicationData(getActivity());
                MainActivity.startAndFold(getActivity());
			}
		});
		
		View licenceClickableView = view.findViewById(R.id.app_settings_license_agreement);
		licenceClickableView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
                GoogleAnalyticsTracker.sendEvent("AppSettings Event", "App settings open source licenses pressed");

				// The dialog shows the notices resource and this app's own license, styled with
				// the Holo dialog theme and the given CSS string.
				new LicensesDialog.Builder(getActivity())
				.setNotices(R.raw.notices_raw)
				.setIncludeOwnLicense(true)
				.setThemeResourceId(android.R.style.Theme_Holo_Dialog)
				.setNoticesCssStyle(R.string.notices_style)
				.setTitle(R.string.open_source_licenses)
				.build()
				.show();

                GoogleAnalyticsTracker.sendScreenView("Screen App settings Open Source Licenses");
			}
		});
		
		//if environment is not prod then show it to user
		if (!ConfigurationManager.getInstance().getEnvironmentName().equals("PROD")) {
			// The environment name is shown only when it is not exactly "PROD"; in any other
			// environment the container becomes visible.
			TextView environmentLabel = (TextView) view.findViewById(R.id.environment_name);
			view.findViewById(R.id.environment_name_container).setVisibility(View.VISIBLE);
			environmentLabel.setText(" " + ConfigurationManager.getInstance().getEnvironmentName());
		} else {
			view.findViewById(R.id.environment_name_container).setVisibility(View.GONE);
		}

        view.findViewById(R.id.app_settings_app_version).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                mClickCount++;
                // ten taps on the version toggle the video statistics overlay
                if(mClickCount == 10){
                    // The toast reports the state after the flip: when the flag was false, the
                    // tenth tap shows "enabled" and stores true.
                    Toaster.show(mSDebugInfo ? R.string.video_statistics_disabled : R.string.video_statistics_enabled);
                    sp.edit().putBoolean("SHOW_DEBUG_VIDEO_INFO", !mSDebugInfo).commit();
                    mSDebugInfo = !mSDebugInfo;
                    mClickCount = 0;
                }
            }

        });
	}

    /**
     * The context is captured now and used later by the OK handler, because the email is built
     * only after the user confirms.
     */
    private void deleteAccount(final Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.delete_account_dialog_title))
                .setMessage(getString(R.string.delete_account_dialog_message))
                .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        sendDeleteAccountEmail(context);
                    }
                })
                .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        builder.show();
    }

    /**
     * Recipient and extra text come from marketing info; when it is not initialized, both stay
     * empty and the body is just the formatted line with the username plus a trailing newline.
     */
    private void sendDeleteAccountEmail(Context context) {
        boolean isEmailActivityExists;
        String email = "";
        String body =  "";
        if (FlirMarketingManager.getInstance().isInitialized()) {
            email = FlirMarketingManager.getInstance().getMarketingInfo().getDeleteAccountEmail();
            body = FlirMarketingManager.getInstance().getMarketingInfo().getDeleteAccountText();
        }

        Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        emailIntent.setType("text/plain");
        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{email});
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, context.getString(R.string.email_delete_account_title));

        // The mail body is the formatted line containing the username, a newline, and then the
        // deletion text from marketing info.
        String deleteMessage = context.getString(R.string.delete_account_body_title, SecurePreferences.getInstance().getString("username")) + "\n" + body;
        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, deleteMessage);
        isEmailActivityExists = true;
        try {
            context.startActivity(emailIntent);
        } catch (android.content.ActivityNotFoundException ex) {
            isEmailActivityExists = false;
        }

        if (!isEmailActivityExists) {
            Toaster.show(R.string.error_no_email_client);
        }

    }

    /**
     * The debug flag is reloaded every time the fragment starts, so the tap toggle always begins
     * from the stored value, which is false when the key is missing.
     */
    @Override
    public void onStart() {
        super.onStart();
        SharedPreferences prefs = getActivity().getSharedPreferences("shared_prefs", Context.MODE_PRIVATE);
        mSDebugInfo = prefs.getBoolean("SHOW_DEBUG_VIDEO_INFO", false);
    }
	
	/**
	 * Builds the log email body with a version line first. Only when there are cameras does it add
	 * a blank line, "Devices:", and one camera id per line. With two cameras this gives "App
	 * version = X", an empty line, "Devices:", then the two ids, each line ending in the system
	 * line separator. With no cameras, or a null collection, the body is just the version line.
	 */
	private String getBodyForLogsEmail() {
		StringBuilder builder = new StringBuilder();
		builder.append("App version = " + StringUtils.getAppVersionName());
		builder.append(System.getProperty("line.separator"));
		
		
		Collection<Camera> cameras = CameraManager.getInstance().getCameras();
		
		if (cameras != null && cameras.size() > 0) {
			builder.append(System.getProperty("line.separator"));
			builder.append("Devices:");
			builder.append(System.getProperty("line.separator"));
			
			for (Camera camera : cameras) {
				builder.append(camera.getId());
				builder.append(System.getProperty("line.separator"));
			}
		}
		
		return builder.toString();
	}
    
    /**
     * Zips the log files off the main thread while a progress dialog is shown, then hands the
     * prepared mail intent to the system.
     */
    private class ZipLogOperation extends AsyncTask<Object, Void, Void> {
    
        /**
         * The intent already has its recipients, subject, body and a stream list that points at
         * the zip file.
         */
        private final Intent mSendIntent;
        
        public ZipLogOperation(Intent sendIntent){
            mSendIntent = sendIntent;
        }
        @SuppressWarnings("unchecked")
        @Override
        protected Void doInBackground(Object... params) {
            
            // Parameter order matches the execute call in the send logs handler: the list of
            // existing log files first, then the target zip file.
            ArrayList<File> files = (ArrayList<File>) params[0];
            File zippedLogFiles = (File) params[1];
            try {
                // An IOException is only printed, so onPostExecute still runs and starts the mail
                // intent.
                CompressionUtils.zipFiles(files, zippedLogFiles);
            } catch (IOException e) {
                e.printStackTrace();
            }
            
            return null;
        }
        
        @Override
        protected void onProgressUpdate(Void... values) {
        }

        @Override
        protected void onPostExecute(Void result) {
            // Dismissed before starting the mail client so the progress dialog does not stay over
            // it. A screen that was left meanwhile starts nothing.
            ProgressDialogManager.dismiss();
            if (!isAdded()) {
                return;
            }
            
            try {
                startActivity(mSendIntent);
            } catch (android.content.ActivityNotFoundException ex) {
                Toaster.show(R.string.error_no_email_client);
            }
        }

        @Override
        protected void onPreExecute() {
            // Runs on the main thread before doInBackground, so the progress dialog is visible for
            // the whole zip step.
            ProgressDialogManager.show(getActivity());
            
        }
        
    }

    /**
     * Sets only the text color: white when enabled, the gray font color otherwise. Callers pair it
     * with setEnabled so the look matches the button's state.
     */
    private void initSendLogsColor(Button sendLogs, boolean enabled){
        if (enabled) {
            sendLogs.setTextColor(Color.WHITE);
        }else{
            sendLogs.setTextColor(getResources().getColor(R.color.gray_font));
        }
    }
}

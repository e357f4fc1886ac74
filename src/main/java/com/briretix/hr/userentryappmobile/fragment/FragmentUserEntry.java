/*
 * Shows a screen of six status tiles; pressing one records a status id, highlights that tile and
 * arms a hidden text field that takes no soft keyboard, so the field can take the next code typed
 * by an external scanner. The first character that reaches the field after a press starts a 700 ms
 * timer. When the timer ends, the whole text is passed to the host activity through
 * ExternalScannerListener.scanFinished and the field is cleared. Each press also replaces the
 * running CountDownTimerUtil with a new one for the pressed tile. While the fragment is resumed,
 * local broadcasts with action "NOW" fill the hour and date labels.
 */
package com.briretix.hr.userentryappmobile.fragment;

import static android.content.res.Configuration.ORIENTATION_LANDSCAPE;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.briretix.hr.userentryappmobile.R;
import com.briretix.hr.userentryappmobile.listener.ExternalScannerListener;
import com.briretix.hr.userentryappmobile.utils.CountDownTimerUtil;
import com.briretix.hr.userentryappmobile.widgets.NoImeEditText;

public class FragmentUserEntry extends Fragment {
	/**
	 * The six tiles each map to one status id in initClickActions; rlCardNumber is the panel that
	 * ivClose hides.
	 */
	private RelativeLayout relativeClick0, relativeClick1, relativeClick2, relativeClick3, relativeClick4, relativeClick5, rlCardNumber;
	private TextView date_text, current_hour, status2, status3, status4, tvNotificationStatusText;
	private NoImeEditText tvNfcReader;
	private ImageView ivClose;
	private View rootView;
	private RelativeLayout zadnjiPritisnut;
	/**
	 * Null until the first tile press, and again after clearTimer. Each press replaces it with a
	 * new instance, so at most one is referenced here at a time.
	 */
	private CountDownTimerUtil countDownTimerUtil;
	/**
	 * Status id of the last pressed tile, from -1 to 4, or 0 before any press.
	 */
	private int statusId;
	/**
	 * The highlighted tile and the background it gets back when another tile is pressed.
	 */
	private RelativeLayout clickedButton;
	private Drawable originalDrawable;
	private BroadcastReceiver statusReceiver;
	private IntentFilter statusIntentFilter;
	/**
	 * Set by a tile press and cleared once a scan has been delivered. Only while it is true can a
	 * first character start the scanner timer, so scans typed without a prior press are not
	 * delivered.
	 */
	private boolean statusButtonClicked = false;
	/**
	 * Holds the latest scanner timer only so onDestroy can cancel it.
	 */
	private CountDownTimer scannerTimer;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// rootView must be set before initWidgets looks views up in it, and initWidgets must run
		// before initClickActions, which attaches listeners to the fields it fills.
		rootView = inflater.inflate(R.layout.fragment_user_entry, container, false);
		initWidgets();
		initClickActions();
		return rootView;
	}

	@Override
	public void onResume() {
		Log.d("TESTER", "FragmentUserEntry onResume");
		super.onResume();

		// Registered here and unregistered in onPause, so the clock labels update only while the
		// fragment is resumed.
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(broadcastReceiver, new IntentFilter("NOW"));
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}

	@Override
	public void onPause() {
		Log.d("TESTER", "FragmentUserEntry onPause");

		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(broadcastReceiver);

		// statusIntentFilter marks statusReceiver as registered. It is cleared after unregistering,
		// because unregistering a receiver that is not registered throws IllegalArgumentException.
		if (statusIntentFilter != null) {
			getActivity().unregisterReceiver(statusReceiver);
			statusIntentFilter = null;
		}

		super.onPause();
	}

	@Override
	public void onDestroy() {
		// A scan still waiting for the scanner's last characters ends with the fragment.
		if (scannerTimer != null) {
			scannerTimer.cancel();
		}
		super.onDestroy();
	}

	public void initWidgets() {
		relativeClick0 = rootView.findViewById(R.id.status_container_0_1);
		relativeClick1 = rootView.findViewById(R.id.status_container_1_1);
		relativeClick2 = rootView.findViewById(R.id.status_container_1_2);
		relativeClick3 = rootView.findViewById(R.id.status_container_1_3);
		relativeClick4 = rootView.findViewById(R.id.status_container_2_1);
		relativeClick5 = rootView.findViewById(R.id.status_container_2_2);
		date_text = rootView.findViewById(R.id.date_text);
		current_hour = rootView.findViewById(R.id.current_hour);
		status2 = rootView.findViewById(R.id.status_container_text_1_2);
		status3 = rootView.findViewById(R.id.status_container_text_2_2);
		status4 = rootView.findViewById(R.id.status_container_text_1_3);
		tvNotificationStatusText = rootView.findViewById(R.id.notification_status_text);
		rlCardNumber = rootView.findViewById(R.id.rl_card_number);
		ivClose = rootView.findViewById(R.id.iv_close);
		tvNfcReader = rootView.findViewById(R.id.tv_nfc_reader);

		InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hides any open keyboard at once, and the window mode keeps it hidden afterwards.
		imm.hideSoftInputFromWindow(tvNfcReader.getWindowToken(), 0);
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		// The field can take focus without bringing up the keyboard, so it can receive hardware
		// key input with nothing shown on screen.
		tvNfcReader.setShowSoftInputOnFocus(false);
		tvNfcReader.setTextIsSelectable(true);

		tvNfcReader.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				// Runs before every change, so the keyboard is hidden again on each scanned
				// character.
				InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(tvNfcReader.getWindowToken(), 0);
				getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				Log.d("TESTER", "CharSequence: " + s.toString());
				// The first scanned character starts a short wait so the scanner can finish typing the whole id
				if(tvNfcReader.getText().toString().length() == 1 && statusButtonClicked) {
					Log.d("TESTER", "Can scan");
					// With interval equal to duration, onTick does nothing useful and only
					// onFinish matters. Example: a scanner types "12345" within 700 ms. The "1"
					// makes the length 1 and starts the timer, while lengths 2 to 5 start nothing.
					// At 700 ms onFinish reads "12345".
					scannerTimer = new CountDownTimer(700, 700) {
						@Override
						public void onTick(long millisUntilFinished) {
						}

						@Override
						public void onFinish() {
							// Characters that arrive after the timer fires stay in the field until
							// the next tile press clears it.
							String finalBarcodeId = tvNfcReader.getText().toString();
							// Clearing the field fires onTextChanged with length 0, so no new
							// timer starts here.
							tvNfcReader.setText("");
							InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(tvNfcReader.getWindowToken(), 0);
							getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
							((ExternalScannerListener)getActivity()).scanFinished(finalBarcodeId);
							// Cleared last, so another scan needs another tile press first.
							statusButtonClicked = false;
						}
					};
					scannerTimer.start();

					InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(tvNfcReader.getWindowToken(), 0);
					getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	public void initClickActions() {
		// Tiles map to ids in this order: relativeClick0 is -1, relativeClick1 is 0,
		// relativeClick4 is 1, relativeClick2 is 2, relativeClick3 is 3 and relativeClick5 is 4.
		relativeClick0.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Orientation is read at click time, so each press picks the landscape or portrait
				// drawable pair that matches the current layout.
				if(rootView.getResources().getConfiguration().orientation == ORIENTATION_LANDSCAPE) {
					actionClicked(-1, relativeClick0, getResources().getDrawable(R.drawable.rectangle_widget_status_right), getResources().getDrawable(R.drawable.rectangle_widget_status_right_clicked));
				} else {
					actionClicked(-1, relativeClick0, getResources().getDrawable(R.drawable.rectangle_widget_status_vertical), getResources().getDrawable(R.drawable.rectangle_widget_status_clicked_vertical));
				}
			}
		});

		relativeClick1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(rootView.getResources().getConfiguration().orientation == ORIENTATION_LANDSCAPE) {
					actionClicked(0, relativeClick1, getResources().getDrawable(R.drawable.rectangle_widget_arrival), getResources().getDrawable(R.drawable.rectangle_widget_arrival_clicked));
				} else {
					actionClicked(0, relativeClick1, getResources().getDrawable(R.drawable.rectangle_widget_arrival_vertical), getResources().getDrawable(R.drawable.rectangle_widget_arrival_clicked_vertical));
				}
			}
		});

		relativeClick2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(rootView.getResources().getConfiguration().orientation == ORIENTATION_LANDSCAPE) {
					actionClicked(2, relativeClick2, getResources().getDrawable(R.drawable.rectangle_widget_status_right), getResources().getDrawable(R.drawable.rectangle_widget_status_right_clicked));
				} else {
					actionClicked(2, relativeClick2, getResources().getDrawable(R.drawable.rectangle_widget_status_vertical), getResources().getDrawable(R.drawable.rectangle_widget_status_clicked_vertical));
				}
			}
		});

		relativeClick3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(rootView.getResources().getConfiguration().orientation == ORIENTATION_LANDSCAPE) {
					actionClicked(3, relativeClick3, getResources().getDrawable(R.drawable.rectangle_widget_status_left_bottom), getResources().getDrawable(R.drawable.rectangle_widget_status_left_bottom_clicked));
				} else {
					actionClicked(3, relativeClick3, getResources().getDrawable(R.drawable.rectangle_widget_status_vertical), getResources().getDrawable(R.drawable.rectangle_widget_status_clicked_vertical));
				}
			}
		});

		relativeClick4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(rootView.getResources().getConfiguration().orientation == ORIENTATION_LANDSCAPE) {
					actionClicked(1, relativeClick4, getResources().getDrawable(R.drawable.rectangle_widget_departure), getResources().getDrawable(R.drawable.rectangle_widget_departure_clicked));
				} else {
					actionClicked(1, relativeClick4, getResources().getDrawable(R.drawable.rectangle_widget_departure_vertical), getResources().getDrawable(R.drawable.rectangle_widget_departure_clicked_vertical));
				}
			}
		});

		relativeClick5.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(rootView.getResources().getConfiguration().orientation == ORIENTATION_LANDSCAPE) {
					actionClicked(4, relativeClick5, getResources().getDrawable(R.drawable.rectangle_widget_status_right), getResources().getDrawable(R.drawable.rectangle_widget_status_right_clicked));
				} else {
					actionClicked(4, relativeClick5, getResources().getDrawable(R.drawable.rectangle_widget_status_vertical), getResources().getDrawable(R.drawable.rectangle_widget_status_clicked_vertical));
				}
			}
		});

		// Only hides the card number panel; it does not touch the status or the timers.
		ivClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				rlCardNumber.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * Arms a scan, records the status, moves the highlight and restarts the tile timer. A press on
	 * the tile that is already active still discards its old timer and starts a new one.
	 */
	private void actionClicked(int status, RelativeLayout button, Drawable drawableOriginal, Drawable drawableClicked) {
		statusButtonClicked = true;

		// Scanner keystrokes arrive as key input, so the hidden field must hold focus to receive
		// them. The soft keyboard is hidden again because focusing can bring it up. What was typed
		// before this press is dropped, so the next scan starts at the first character.
		tvNfcReader.setText("");
		tvNfcReader.requestFocus();
		InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(tvNfcReader.getWindowToken(), 0);
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		setStatusId(status);
		// The old timer is paused and its display reset before the reference is dropped, so it
		// stops before a new one starts on another tile.
		if(countDownTimerUtil != null) {
			pauseTimer();
			countDownTimerUtil.resetDisplay();
			clearTimer();
		}
		setClickedButton(button, drawableOriginal, drawableClicked);
		setZadnjiPritisnut(button);
		// The new timer gets drawableOriginal, the background that setClickedButton also stores
		// for later restore.
		countDownTimerUtil = new CountDownTimerUtil();
		countDownTimerUtil.startTimer(getActivity(), button, drawableOriginal);
	}

	/**
	 * Takes the "hours" and "date" string extras of each "NOW" broadcast and shows them as they
	 * are.
	 */
	private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String hours = intent.getStringExtra("hours");
			String date = intent.getStringExtra("date");

			current_hour.setText(hours);
			date_text.setText(date);
		}
	};

	/**
	 * Restores the previous tile to the background it had before it was pressed, then stores the
	 * new one. Example: press A, then B. A gets its stored original back, and B shows its clicked
	 * drawable and becomes the tile to restore on the next press.
	 */
	public void setClickedButton(RelativeLayout button, Drawable drawableOriginal, Drawable drawableClicked) {
		if (clickedButton != null) {
			clickedButton.setBackgroundDrawable(originalDrawable);
		}

		clickedButton = button;
		originalDrawable = drawableOriginal;
		button.setBackgroundDrawable(drawableClicked);
	}

	public Drawable getOriginalDrawable() {
		return originalDrawable;
	}

	public RelativeLayout getClickedButton() {
		return clickedButton;
	}

	public int getStatusId() {
		return statusId;
	}

	public void setStatusId(int status) {
		statusId = status;
	}

	public void pauseTimer() {
		if(countDownTimerUtil != null)
			countDownTimerUtil.pauseTimer();
	}

	/**
	 * True from the first tile press until clearTimer; pauseTimer does not change it.
	 */
	public boolean isCounterActive() {
		return countDownTimerUtil != null;
	}

	/**
	 * Drops the reference without pausing; callers that need the timer stopped call pauseTimer
	 * first, as actionClicked does.
	 */
	public void clearTimer() {
		countDownTimerUtil = null;
	}

	public void setZadnjiPritisnut(RelativeLayout zadnjiPritisnut) {
		this.zadnjiPritisnut = zadnjiPritisnut;
	}

	public RelativeLayout getZadnjiPritisnut() {
		return zadnjiPritisnut;
	}
}

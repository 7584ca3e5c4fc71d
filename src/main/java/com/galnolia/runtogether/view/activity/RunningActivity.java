/*
 * Records a run on a map. Fixes from an AMap location client arrive in onLocationChanged, which
 * forwards them to the map, keeps accurate in-area points in a RunningPathRecord, draws a line for
 * each move and sums the segment lengths into runningDistance. A Ticker counts elapsed seconds
 * through onTick and a StepManager counts steps from the accelerometer; the pause button and
 * leaving the area stop both, and the pause button also tears down the location client. Segments
 * are split by (-1, -1) marker points that the distance sum skips across. The stop button and back
 * key open an exit dialog that judges time, distance and step distance into isValidRun, and
 * onFinished closes the screen once SyncManager reports a finished sync.
 */
package com.galnolia.runtogether.view.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.PolylineOptions;
import com.galnolia.runtogether.R;
import com.galnolia.runtogether.config.AppConfig;
import com.galnolia.runtogether.model.RunningPathRecord;
import com.galnolia.runtogether.presenter.SyncManager;
import com.galnolia.runtogether.utils.AppUtils;
import com.galnolia.runtogether.utils.GradientColorGenerator;
import com.galnolia.runtogether.utils.ScreenStateMonitor;
import com.galnolia.runtogether.utils.StatusBarUtils;
import com.galnolia.runtogether.utils.Ticker;
import com.galnolia.runtogether.utils.UserSession;
import com.galnolia.runtogether.utils.step.StepDetector;
import com.galnolia.runtogether.utils.step.StepManager;
import com.galnolia.runtogether.utils.step.StepSensorListener;
import com.galnolia.runtogether.utils.step.WeightedStepDetector;
import com.galnolia.runtogether.view.widget.CustomDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * The activity is its own LocationSource, so the map calls activate and deactivate on it, and its
 * own AMapLocationListener, so client fixes arrive in onLocationChanged.
 */
public class RunningActivity extends android.support.v7.app.AppCompatActivity implements View.OnClickListener, AMapLocationListener, LocationSource, SyncManager.OnSyncFinishedListener, Ticker.TickListener {
    private ImageView backButton;
    private LinearLayout buttonGroup;
    CustomDialog beyondDialog;
    private LocationSource.OnLocationChangedListener locationListener;
    private ImageView stopButton;
    private ImageView pauseButton;
    public LatLng lastLatLng; //记录上一个点用以画线
    public boolean isFirstFix = true; //是否是第一个点
    RunningPathRecord pathRecord; //轨迹记录
    private PowerManager.WakeLock wakeLock;
    private ScreenStateMonitor screenStateMonitor;

    TextView durationText;
    /**
     * Set only in showStopDialog: true when the time, distance and step checks all pass.
     */
    boolean isValidRun;
    /**
     * Counted by onTick while the ticker runs; showStopDialog treats 60 or fewer as too short.
     */
    int elapsedSeconds;
    /**
     * Path length in kilometres, recomputed over the whole path record after each recorded move.
     */
    float runningDistance;
    CustomDialog exitDialog;
    ProgressDialog loadingDialog;
    AMap aMap;
    /**
     * Mirrors the camera mode set by startFollowingUser and stopFollowingUser.
     */
    boolean isFollowingUser;
    MyLocationStyle locationStyle;
    private MapView mapView;
    /**
     * True while recording; the pause button reads it to choose between pausing and resuming.
     */
    boolean isRunning = true;
    private TextView pauseText;
    private TextView statusText;
    private TextView distanceText;
    /**
     * Null until startLocating builds it; pausing destroys it and sets it back to null so resuming
     * builds a new one.
     */
    private AMapLocationClient locationClient = null;
    private AMapLocationClientOption locationOption = null;
    ProgressDialog locatingDialog;
    private int outOfBoundsCount = 0; //连续出去的计次
    private ArrayList<LatLng> pathPoints = new ArrayList<>(); //轨迹点列表
    CustomDialog gpsDialog;
    private Ticker ticker;
    /**
     * Holds the step detector, sensor listener and sensor manager that onCreate wires together.
     */
    StepManager stepCounter;

    private void startLocating() {
        // Because of the null check, activate and the resume button never start a second client
        // while one exists.
        if (locationClient == null) {
            locationClient = new AMapLocationClient(this.getApplicationContext());
            locationOption = new AMapLocationClientOption();

            // 设置定位监听
            locationClient.setLocationListener(this);


            // 设置为高精度定位模式
            locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);

            // Asks for a fix about every 1.5 seconds; the location listener is set before locating
            // starts.
            locationOption.setInterval(1500L);

            // 设置定位参数
            locationClient.setLocationOption(locationOption);

            // 启动定位
            locationClient.startLocation();

        }
    }

    // 停止地图跟随用户位置
    final void stopFollowingUser() {
        isFollowingUser = false;
        aMap.setMyLocationStyle(locationStyle.myLocationType(MyLocationStyle.LOCATION_TYPE_SHOW));
    }

    private void showStopDialog() {
        if (isLocatingDialogShowing()) { // 正在定位时直接退出并跳过定位对话框
            locatingDialog.dismiss();
        }
        if (exitDialog == null) {
            exitDialog = new CustomDialog(this, R.layout.dialog_exit_alert, 0.65f);
        }
        if (!isExitDialogShowing()) {
            exitDialog.show();
        }
        // The first failing check wins: 60 seconds or less, then 0.1 km or less, then the step
        // check. Example: 90 seconds and 0.08 km shows the distance message and marks the run
        // invalid.
        if (elapsedSeconds <= 60) {
            exitDialog.setContent(R.string.dialog_alert_content_running_time_too_short);
            isValidRun = false;
        } else if (runningDistance <= 0.1) {
            exitDialog.setContent(R.string.dialog_alert_content_running_distance_too_short);
            isValidRun = false;
        } else {
            // The step distance must be at least half the map distance, and the map distance at
            // most 1.5 times the step distance. Example: map 2.0 and steps 1.2 gives 2.0 / 1.2 ≈
            // 1.67, so the run is invalid. Map 2.0 and steps 1.5 gives ≈ 1.33, so it is valid. A
            // step distance of 0 fails the first test before the division runs. The detector gives
            // metres, the map distance is in kilometres.
            if (stepCounter.detector.getDistance() / 1000f < runningDistance / 2f ||
                    runningDistance / (stepCounter.detector.getDistance() / 1000f) > 1.5) {
                exitDialog.setContent(R.string.dialog_alert_content_running_distance_invalid);
                isValidRun = false;
            } else {
                exitDialog.setContent(R.string.dialog_alert_content_stop_running);
                isValidRun = true;
            }
        }
        // The buttons are wired again on every call, after the content and isValidRun are set.
        exitDialog.setOnClick(R.id.tv_alert_dialog_cancel, new RunningDialogDismissListener(this));
        exitDialog.setOnClick(R.id.tv_alert_dialog_confirm, new RunningStopClickListener(this));
    }

    /**
     * 显示定位服务对话框
     */
    private void showGpsDialog() {
        // The dialog is built once and reused; its buttons are wired again on each call.
        if (gpsDialog == null) {
            gpsDialog = new CustomDialog(this, R.layout.dialog_open_gps, 0.6f);
        }
        if (!isGpsDialogShowing()) {
            gpsDialog.show();
        }
        gpsDialog.setOnClick(R.id.tv_alert_open_gps_dialog_confirm, new RunningLocationSettingsListener(this));
        gpsDialog.setOnClick(R.id.tv_alert_open_gps_dialog_cancel, new RunningGpsDialogDismissListener(this));
    }

    /**
     * 显示定位对话框
     */
    private void showLocatingDialog() {
        if (locatingDialog == null) {
            // Back can cancel it, which calls RunningCancelListener, but a touch outside cannot.
            locatingDialog = ProgressDialog.show(this, getText(R.string.dialog_text_locating), getText(R.string.dialog_text_tips).toString() + getText(R.string.dialog_beyond_cqupt_content), true, true, new RunningCancelListener(this));
            locatingDialog.setCanceledOnTouchOutside(false);
        } else {
            locatingDialog.show();
        }
        // Every call starts a new RunningTipsLoop thread, including calls that only re-show the
        // existing dialog.
        new Thread(new RunningTipsLoop(this)).start();
    }

    /**
     * These show checks are null-safe and are true only while the dialog exists and is on screen.
     */
    final boolean isLocatingDialogShowing() {
        return locatingDialog != null && locatingDialog.isShowing();
    }

    private boolean isExitDialogShowing() {
        return exitDialog != null && exitDialog.isShowing();
    }

    private boolean isGpsDialogShowing() {
        return gpsDialog != null && gpsDialog.isShowing();
    }

    private boolean isBeyondDialogShowing() {
        return beyondDialog != null && beyondDialog.isShowing();
    }

    /**
     * LOCATION_TYPE_FOLLOW follows the user; stopFollowingUser sets LOCATION_TYPE_SHOW to stop
     * following.
     */
    final void startFollowingUser() {
        isFollowingUser = true;
        aMap.setMyLocationStyle(locationStyle.myLocationType(MyLocationStyle.LOCATION_TYPE_FOLLOW));
    }

    @Override
    public final void onFinished() {
        loadingDialog.dismiss();
        SyncManager.clearCallback();
        UserSession.dispatchEvent(2);
        finish();
    }

    @Override
    public final void onLocationChanged(AMapLocation location) {
        // Each fix goes to the map first so the dot moves, even when the fix is then left out of
        // the path.
        if (locationListener != null && location != null) {
            locationListener.onLocationChanged(location); // 显示系统小蓝点
            LatLng tempLatLng = new LatLng(location.getLatitude(), location.getLongitude());
            // A failed fix carries an error code and no accuracy, so it is handled as a poor one.
            if (location.getErrorCode() == AMapLocation.LOCATION_SUCCESS && location.getAccuracy() <= 25) { // 定位精度大于 25 米则提示异常
                // Only fixes whose AOI name equals the fixed area name are recorded; any other
                // accurate fix adds to the out-of-area streak.
                if (location.getAoiName().equals("重庆邮电大学")) {
                    // An in-area fix ends any out-of-area streak and restarts the clock.
                    outOfBoundsCount = 0;
                    ticker.setRunning(true);
                    // The first fix only positions the camera. The second fix opens pathRecord,
                    // stamps its begin time in seconds and stores the start point. Drawing starts
                    // from the third fix. After a pause or a break the first fix starts the new
                    // segment.
                    if (isFirstFix) { // 第一次定位
                        aMap.moveCamera(CameraUpdateFactory.zoomTo(18.0F)); // 移动地图
                        lastLatLng = tempLatLng; // 记录当前点
                        isFirstFix = false;
                        if (pathRecord != null) {
                            pathRecord.addLatLng(tempLatLng);
                        }
                    } else if (pathRecord == null) {
                        lastLatLng = tempLatLng; // 记录当前点
                        pathRecord = new RunningPathRecord();
                        // The begin time is stored in Unix seconds.
                        pathRecord.setBeginTime(System.currentTimeMillis() / 1000);
                        pathRecord.addLatLng(tempLatLng);
                    } else {
                        LatLng previousLatLng = lastLatLng;
                        if (!(previousLatLng != null && previousLatLng.latitude == tempLatLng.latitude
                                && previousLatLng.longitude == tempLatLng.longitude)) { // 位置发生变化时才记录
                            PolylineOptions polylineOptions = new PolylineOptions();     //画线
                            polylineOptions.width(15.0F);
                            polylineOptions.color(GradientColorGenerator.Holder.getInstance().nextColor(500, AppConfig.primaryColor, AppConfig.secondaryColor));
                            polylineOptions.add(lastLatLng, tempLatLng);
                            // lastLatLng moves to the new point in both branches, so after a fast
                            // move the next line starts here.
                            lastLatLng = tempLatLng; // 记录当前点
                            // getSpeed is in metres per second, so above 5.8 m/s, about 20.9 km/h,
                            // a break marker is stored instead of the point and no line is drawn.
                            if (location.getSpeed() > 5.8) { // 超速
                                pathRecord.addLatLng(new LatLng(-1.0, -1.0));
                            } else {
                                pathRecord.addLatLng(lastLatLng);
                                aMap.addPolyline(polylineOptions);
                            }
                            // 计算轨迹总长度（公里），(-1, -1) 为分段标记
                            List<LatLng> runningLatLngs = pathRecord.getmRunningLatlng();
                            float distance;
                            if (runningLatLngs != null && runningLatLngs.size() != 0) {
                                double totalMeters = 0.0;
                                // Walks consecutive pairs. With A, B, marker, C, D: A-B is added,
                                // the B-marker pair jumps ahead so the next pair is C-D, and B-C
                                // is never counted. Example: A-B 300 m and C-D 200 m give 0.5 km.
                                for (int index = 0; index < runningLatLngs.size() - 1; index++) {
                                    LatLng startPoint = runningLatLngs.get(index);
                                    LatLng endPoint = runningLatLngs.get(index + 1);
                                    if (endPoint.latitude == -1.0) {
                                        // When the marker is the last point there is nothing after
                                        // it, so no jump is made and the loop ends.
                                        if (index + 2 < runningLatLngs.size()) {
                                            index++;
                                        }
                                    } else if (startPoint.latitude != -1.0) {
                                        totalMeters += AMapUtils.calculateLineDistance(startPoint, endPoint);
                                    }
                                }
                                distance = (float) (totalMeters / 1000.0);
                            } else {
                                distance = 0.0F;
                            }
                            runningDistance = distance;
                            distanceText.setText(AppUtils.formatDecimalDigits(2, runningDistance));
                        }
                    }
                    // Once a path record exists, RunningDismissRunnable is posted to run one
                    // second later while the locating dialog is up.
                    if (isLocatingDialogShowing() && pathRecord != null) {
                        mapView.postDelayed(new RunningDismissRunnable(this), 1000L);
                    }
                    // Steps paused by leaving the area resume on the next in-area fix.
                    if (stepCounter.detector.paused) {
                        stepCounter.resume();
                    }
                } else {
                    // An accurate out-of-area fix first dismisses the locating dialog, so the
                    // warning check below is not held back by it.
                    if (isLocatingDialogShowing()) {
                        locatingDialog.dismiss();
                    }
                    // After more than 5 accurate fixes in a row outside the area, the current
                    // segment is closed, steps pause, and the warning shows unless the exit dialog
                    // is up.
                    ++outOfBoundsCount;
                    if (!isLocatingDialogShowing() && outOfBoundsCount > 5) {
                        if (beyondDialog == null) {
                            beyondDialog = new CustomDialog(this, R.layout.dialog_beyond_cqupt_alert, 0.6f);
                        }
                        if (!isBeyondDialogShowing() && !isExitDialogShowing()) {
                            beyondDialog.show();
                        }
                        beyondDialog.setOnClick(R.id.tv_beyond_cqupt_alert_dialog_confirm, new RunningWarnDialogDismissListener(this));
                        isFirstFix = true;
                        // Stopping the ticker also keeps the time spent outside the area out of
                        // elapsedSeconds.
                        ticker.setRunning(false);
                        if (pathRecord != null) {
                            pathRecord.addLatLng(new LatLng(-1.0, -1.0)); // 结束一段轨迹记录
                        }
                        stepCounter.pause();
                        if (beyondDialog == null) {
                            beyondDialog = new CustomDialog(this, R.layout.dialog_beyond_cqupt_alert, 0.6f);
                        }
                        if (!isBeyondDialogShowing() && !isExitDialogShowing()) {
                            beyondDialog.show();
                        }
                        beyondDialog.setOnClick(R.id.tv_beyond_cqupt_alert_dialog_confirm, new RunningBeyondDialogCloseListener(this));
                        // The count restarts, so six more out-of-area fixes are needed before the
                        // warning repeats; with the check above at more than 5, the sixth fix in a
                        // row triggers it.
                        outOfBoundsCount = 0;
                    }
                }
            } else if (!AppUtils.isGpsEnabled(this)) {
                showGpsDialog();
            } else if (!isLocatingDialogShowing() && !isExitDialogShowing() && !(loadingDialog != null && loadingDialog.isShowing())) {
                showLocatingDialog();
            }
        }
    }

    @Override
    public void activate(LocationSource.OnLocationChangedListener listener) {
        locationListener = listener;
        startLocating();
    }

    @Override
    public final void onTick() {
        // The count goes on even without the view; View.post queues the text update on the UI
        // thread.
        ++elapsedSeconds;
        if (durationText != null) {
            durationText.post(new RunningDurationUpdater(this));
        }
    }

    @Override
    public void deactivate() {
        // With the listener cleared, onLocationChanged ignores any later fix.
        locationListener = null;
        if (locationClient != null) {
            locationClient.stopLocation();
            locationClient.onDestroy();
        }
    }

    @Override
    public void onBackPressed() {
        // With the screen-off flag set, back relaunches this activity and clears the flag instead
        // of offering to stop.
        if (screenStateMonitor.screenOff) {
            startActivity(new Intent(this, getClass()));
            screenStateMonitor.screenOff = false;
        } else {
            showStopDialog();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_running_back:
                showStopDialog();
                break;
            case R.id.iv_pause_running:
                if (isRunning) {
                    // Pausing is refused while the locating dialog is up.
                    if (!isLocatingDialogShowing()) {
                        pauseButton.setImageResource(R.drawable.pic_begin_running_continue_bg);
                        pauseText.setText(getResources().getString(R.string.running_text_continue));
                        isRunning = false;
                        statusText.setText(getResources().getString(R.string.running_text_pause_running));
                        ticker.setRunning(false);
                        isFirstFix = true;
                        if (pathRecord != null) {
                            pathRecord.addLatLng(new LatLng(-1.0, -1.0)); // 结束一段轨迹记录
                        }
                        // The client is destroyed and nulled rather than only stopped, so
                        // startLocating builds a new one on resume.
                        if (locationClient != null) {
                            locationClient.stopLocation();
                            locationClient.onDestroy();
                            locationClient = null;
                        }
                        // Each release pairs with the acquire in onCreate or on resume, so the
                        // count stays balanced across pause cycles.
                        wakeLock.release();
                        stepCounter.pause();
                    }
                } else {
                    pauseButton.setImageResource(R.drawable.pic_begin_running_pause_bg);
                    pauseText.setText(getResources().getString(R.string.running_text_pause));
                    isRunning = true;
                    statusText.setText(getResources().getString(R.string.running_text_begin_running));
                    wakeLock.acquire();
                    startLocating();
                    ticker.setRunning(true);
                    stepCounter.resume();
                }
                break;
            case R.id.iv_stop_running:
                showStopDialog();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarUtils.setNavigationBarColor(getWindow(), R.color.black_overlay);
        StatusBarUtils.setStatusBarColor(getWindow());
        StatusBarUtils.setLightStatusBar(getWindow());
        // Without a logged-in student, onCreate returns before any field is set; finishing here
        // leads straight to onDestroy, which is why it null-checks each field.
        if (!UserSession.hasCurrentStudent()) {
            startActivity(new Intent(this, BootActivity.class));
            finish();
            return;
        }
        stepCounter = new StepManager(this);
        screenStateMonitor = new ScreenStateMonitor(this);
        // Registered here and unregistered in onDestroy.
        screenStateMonitor.context.registerReceiver(screenStateMonitor.receiver, screenStateMonitor.filter);
        // These flags let the screen show over the lock screen during a run; onNewIntent clears or
        // re-adds them by screen state.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON | WindowManager.LayoutParams
                .FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        setContentView(R.layout.activity_running);
        ticker = new Ticker();
        // The check keeps this activity from being a tick listener twice.
        if (!ticker.listeners.contains(this)) {
            ticker.listeners.add(this);
        }
        mapView = (MapView) findViewById(R.id.map_running);
        mapView.setLongClickable(true);
        mapView.onCreate(savedInstanceState);// 必须要写
        // The null checks keep an existing map or style from being replaced.
        if (aMap == null) { // 初始化 AMap 对象
            aMap = mapView.getMap();
        }
        if (locationStyle == null) {
            locationStyle = new MyLocationStyle();
            locationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.drawable.pic_guilder));
            locationStyle.strokeColor(Color.WHITE); // 设置定位蓝点精度圆形边框颜色
            locationStyle.radiusFillColor(Color.argb(40, 169, 70, 142));
            locationStyle.strokeWidth(1f); // 设置定位精度圆形边框宽度
        }
        aMap.setMyLocationStyle(locationStyle);
        startFollowingUser();
        aMap.setMapTextZIndex(2);
        // Setting this activity as the source and then enabling the location layer leads the map
        // to call activate, which starts locating.
        aMap.setLocationSource(this);// 设置定位监听
        aMap.getUiSettings().setMyLocationButtonEnabled(false);// 设置默认定位按钮是否显示
        aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，默认是false
        aMap.getUiSettings().setZoomControlsEnabled(false);
        aMap.setOnMapClickListener(new RunningMapClickListener(this));
        aMap.setOnMapTouchListener(new RunningMapTouchListener(this));
        // A partial wake lock keeps the CPU running with the screen off so fixes and ticks go on;
        // it is tagged with the app name.
        if (wakeLock == null) {
            wakeLock = ((PowerManager) getSystemService(Context.POWER_SERVICE))
                    .newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                            getText(R.string.app_name).toString());
        }
        wakeLock.acquire();
        // 初始化计步器并注册加速度传感器
        // The detector and sensor listener are created only once per StepManager. The step
        // listener is set before the detect thread starts, and the accelerometer is registered
        // last.
        if (stepCounter.sensorListener == null) {
            stepCounter.detector = new WeightedStepDetector();
            stepCounter.sensorListener = new StepSensorListener(stepCounter.detector);
        }
        StepDetector detector = stepCounter.detector;
        detector.stepListener = stepCounter;
        detector.resetThread = detector.new ResetThread();
        detector.resetThread.start();
        // SENSOR_DELAY_FASTEST asks for accelerometer events as often as the device allows.
        stepCounter.sensorManager.registerListener(stepCounter.sensorListener,
                stepCounter.sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_FASTEST);
        backButton = (ImageView) findViewById(R.id.iv_running_back);
        backButton.setOnClickListener(this);
        statusText = (TextView) findViewById(R.id.tv_begin_running_title);
        stopButton = (ImageView) findViewById(R.id.iv_stop_running);
        stopButton.setOnClickListener(this);
        pauseButton = (ImageView) findViewById(R.id.iv_pause_running);
        pauseButton.setOnClickListener(this);
        pauseText = (TextView) findViewById(R.id.tv_pause_running);
        distanceText = (TextView) findViewById(R.id.tv_begin_running_distance);
        distanceText.setTypeface(AppConfig.Fonts.typeface);
        distanceText.setText("0.00");
        durationText = (TextView) findViewById(R.id.tv_begin_running_duration);
        durationText.setTypeface(AppConfig.Fonts.typeface);
        durationText.setText("00:00:00");
        buttonGroup = (LinearLayout) findViewById(R.id.running_button_group);
        // The locating dialog shows from the start; with GPS off the GPS dialog is shown on top of
        // it.
        showLocatingDialog(); // 显示定位对话框
        if (!AppUtils.isGpsEnabled(this)) {
            showGpsDialog();
        }
    }

    @Override
    protected void onDestroy() {
        if (mapView != null) {
            mapView.onDestroy();
        }
        if (locationClient != null) {
            locationClient.stopLocation();
            locationClient.onDestroy();
        }
        if (ticker != null) {
            // Clearing the listener list removes this activity from the ticker.
            ticker.keepAlive = false;
            ticker.listeners.clear();
        }
        if (screenStateMonitor != null) {
            screenStateMonitor.context.unregisterReceiver(screenStateMonitor.receiver);
        }
        // Released only when held, since a run that was paused has already released it.
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
        if (stepCounter != null) {
            // Pairs with registerListener and the detect thread's start in onCreate.
            stepCounter.sensorManager.unregisterListener(stepCounter.sensorListener);
            stepCounter.detector.stop();
        }
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        mapView.onLowMemory();
        super.onLowMemory();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The screen-off flag from ScreenStateMonitor picks the mode: with the screen off, the
        // lock-screen flags are re-added and the buttons hidden; otherwise the flags are cleared
        // and the buttons shown.
        if (screenStateMonitor.screenOff) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON | WindowManager.LayoutParams
                    .FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
            buttonGroup.setVisibility(View.GONE);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON | WindowManager.LayoutParams
                    .FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
            buttonGroup.setVisibility(View.VISIBLE);
        }
    }

    @Override // 重写 onPause 时调用 MapView 对应方法已执行 MapView 生命周期管理
    protected void onPause() {
        com.umeng.analytics.MobclickAgent.onPause(this);
        mapView.onPause();
        super.onPause();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Uses the key written in onSaveInstanceState; the two must match.
        pathRecord = (RunningPathRecord) savedInstanceState.getSerializable("mPathRecord");
    }

    @Override // 重写 onResume 时调用 MapView 对应方法已执行 MapView 生命周期管理
    protected void onResume() {
        super.onResume();
        mapView.onResume();
        com.umeng.analytics.MobclickAgent.onResume(this);
        if (isGpsDialogShowing()) {
            // The GPS dialog is closed whenever the screen comes back; if GPS is still off, the
            // next failed or imprecise fix shows it again.
            gpsDialog.dismiss();
        }
    }

    @Override // 重写 onSaveInstanceState 时调用 MapView 对应方法已执行 MapView 生命周期管理
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
        outState.putSerializable("mPathRecord", pathRecord);
    }
}

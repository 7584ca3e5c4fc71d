/*
 * Shows one stored run on a map. onCreate reads the record id from the launching intent and
 * fetches that record through the holder's RecordApi on an IO thread, with a RecordSubscriber
 * whose view is this activity. onRecordLoaded, the RecordCallback entry point, centres the camera
 * on the route, puts a marker on the last non-rest point and draws the route as two-point
 * polylines coloured by the shared GradientColorGenerator. It then fills the date, start time,
 * duration and distance labels. A point whose latitude is -1.0 is a rest point; rest points are
 * never drawn, averaged or marked. The MapView is handed each lifecycle call the activity
 * receives, as the AMap SDK requires.
 */
package com.galnolia.runtogether.view.activity;

import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.PolylineOptions;
import com.umeng.analytics.MobclickAgent;
import com.galnolia.runtogether.R;
import com.galnolia.runtogether.callback.RecordCallback;
import com.galnolia.runtogether.config.AppConfig;
import com.galnolia.runtogether.model.RunRecord;
import com.galnolia.runtogether.network.ApiClient;
import com.galnolia.runtogether.network.api.RecordApi;
import com.galnolia.runtogether.presenter.RecordSubscriber;
import com.galnolia.runtogether.holder.ClassCompletionHolder;
import com.galnolia.runtogether.utils.AppUtils;
import com.galnolia.runtogether.utils.GradientColorGenerator;

import java.util.List;

import rx.schedulers.Schedulers;

public class MyFootPrintActivity extends AppCompatActivity implements RecordCallback {

    private TextView distanceView;
    private TextView durationView;
    ImageView backButton;
    private MapView mapView;
    private TextView dateView;
    private TextView timeView;
    private MarkerOptions markerOptions;
    private RecordSubscriber presenter;
    /**
     * Taken from mapView on the first record load and kept for later loads.
     */
    private AMap aMap = null;
    /**
     * Keeps the route marker to at most one per activity instance, even if onRecordLoaded runs
     * more than once.
     */
    private boolean isStartMarkerPending = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setNavigationBarColor exists only from API 21, so older devices skip it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setNavigationBarColor(getResources().getColor(R.color.black_overlay));
        }
        setContentView(R.layout.activity_my_foot_print);
        backButton = (ImageView) findViewById(R.id.iv_my_footprint_back);
        backButton.setOnClickListener(new FootPrintCloseListener(this));
        mapView = (MapView) findViewById(R.id.map_my_footprint);
        // The MapView must get onCreate with the saved bundle before its map is used;
        // onSaveInstanceState below writes its state into that same bundle.
        mapView.onCreate(savedInstanceState);
        dateView = (TextView) findViewById(R.id.tv_my_footprint_date);
        timeView = (TextView) findViewById(R.id.tv_my_footprint_time);
        durationView = (TextView) findViewById(R.id.tv_my_footprint_during_time);
        durationView.setTypeface(AppConfig.Fonts.typeface);
        distanceView = (TextView) findViewById(R.id.tv_my_footprint_distance);
        distanceView.setTypeface(AppConfig.Fonts.typeface);

        // A missing extra gives id 0, which is still requested.
        int id = getIntent().getIntExtra("id", 0);
        presenter = new RecordSubscriber();
        // Makes this activity the subscriber's callback target; onDestroy detaches it again.
        presenter.view = this;
        // 加载跑步记录
        ClassCompletionHolder repository = presenter.model;
        // The api is created once and kept on the holder, so later loads reuse it.
        if (repository.api == null) {
            repository.api = ApiClient.getRetrofit().create(RecordApi.class);
        }
        // The request runs on an IO thread, and results are observed on the main thread, where the
        // map and label updates in onRecordLoaded must happen.
        repository.api.getRecord(id).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(presenter);
    }

    @Override
    protected void onDestroy() {
        mapView.onDestroy();
        presenter.view = null;
        // The shared generator is reset on exit as well as before each drawing pass.
        GradientColorGenerator.Holder.getInstance().reset();
        super.onDestroy();

    }

    @Override
    protected void onPause() {
        mapView.onPause();
        MobclickAgent.onPause(this);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    public final void onRecordLoaded(RunRecord runRecord) {
        // A null record leaves the map and labels untouched.
        if (runRecord != null) {
            if (aMap == null)
                aMap = mapView.getMap();
            aMap.getUiSettings().setMyLocationButtonEnabled(false);
            // The zoom is fixed first; the changeLatLng calls below only move the centre.
            aMap.moveCamera(CameraUpdateFactory.zoomTo(18));
            aMap.getUiSettings().setZoomControlsEnabled(false);
            LatLng point;
            LatLng point2;

            GradientColorGenerator.Holder.getInstance().reset();

            // A null coordinate list skips all map work, but the labels at the end are still
            // filled.
            if (runRecord.getLat_lng() != null) {
                // 先移动到路径合适位置（路径中心), 如果记录中无坐标点，移动至默认位置
                if (runRecord.getLat_lng().size() == 0) {
                    aMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(29.530802, 106.608089)));
                } else {
                    // 路径中心为所有非休息点坐标的平均值
                    List<LatLng> path = runRecord.getLat_lng();
                    // Example: points (30.0, 104.0), a rest point, and (30.2, 104.4) give count 2
                    // and centre (30.1, 104.2); the rest point's longitude is not added either.
                    double latitudeSum = 0.0;
                    double longitudeSum = 0.0;
                    int count = 0;
                    for (int i = 0; i < path.size(); i++) {
                        if (path.get(i).latitude != -1.0) {
                            latitudeSum += path.get(i).latitude;
                            longitudeSum += path.get(i).longitude;
                            count++;
                        }
                    }
                    // Only rest points: nothing to average, so the default position as for an empty list.
                    aMap.moveCamera(CameraUpdateFactory.changeLatLng(count == 0 ? new LatLng(29.530802, 106.608089)
                            : new LatLng(latitudeSum / count, longitudeSum / count)));
                }

                //从末尾找到第一个非休息点，初始化并添加Marker
                for (int i = runRecord.getLat_lng().size() - 1; i >= 0; i--) {
                    //如果是休息点，找下一个点
                    if (runRecord.getLat_lng().get(i).latitude == -1.0) {
                        continue;
                    } else {
                        point = runRecord.getLat_lng().get(i);
                        // The marker sits on the last non-rest point, centred by anchor (0.5,
                        // 0.5); if every point is a rest point the loop finds none and no marker
                        // is added.
                        if (isStartMarkerPending) {
                            markerOptions = new MarkerOptions()
                                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.pic_guilder))
                                    .position(new LatLng(point.latitude, point.longitude)).anchor(0.5f, 0.5f)
                                    .draggable(true);
                            aMap.addMarker(markerOptions);
                            isStartMarkerPending = false;
                        }
                        break;
                    }
                }

                //画路线
                for (int i = 0; i < runRecord.getLat_lng().size() - 1; i++) {
                    // Each drawn segment is its own two-point polyline of width 15. nextColor is
                    // asked once per pass, including passes that then skip, always with the total
                    // point count.
                    PolylineOptions polylineOptions = new PolylineOptions();
                    polylineOptions.width(15.0f);
                    polylineOptions.color(GradientColorGenerator.Holder.getInstance().nextColor(
                            runRecord.getLat_lng().size(), AppConfig.primaryColor, AppConfig.secondaryColor));
                    point = runRecord.getLat_lng().get(i);
                    point2 = runRecord.getLat_lng().get(i + 1);
                    //如果下一个点是休息点,则查找到下下一个点的位置
                    if (point2.latitude == -1.0) {
                        // Example: points A, R, B, C with R a rest point. At i = 0 the next point
                        // is R, i becomes 1 and the loop step moves it to 2, so B to C is drawn
                        // next and A is never joined to B. When the rest point is the last point,
                        // i is not bumped and the loop ends.
                        if ((i + 2) < runRecord.getLat_lng().size())
                            i++;
                        continue;
                    }

                    //如果当前点是休息点,则继续查找下一个点
                    if (point.latitude == -1.0) {
                        // Reached when the first point is a rest point, or when two rest points
                        // follow each other, because the jump above lands on the second.
                        continue;
                    }

                    polylineOptions.add(point, point2);
                    aMap.addPolyline(polylineOptions);
                }


            }
            //加载UI
            dateView.setText(runRecord.getDate());
            // begin_time is passed as a string; the duration is end_time minus begin_time, cast to
            // int.
            timeView.setText(AppUtils.formatTimeHourMinute(String.valueOf(runRecord.getBegin_time())));
            durationView.setText(AppUtils.formatDuration((int) (runRecord.getEnd_time() - runRecord.getBegin_time())));
            distanceView.setText(AppUtils.formatDecimalString(runRecord.getDistance()));
        }

    }
}

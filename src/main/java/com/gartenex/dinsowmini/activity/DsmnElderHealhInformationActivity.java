package com.gartenex.dinsowmini.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

import com.gartenex.dinsowmini.R;
import com.gartenex.dinsowmini.activity.data.DsmnElderHealthMenu;
import com.gartenex.dinsowmini.adapter.DsmnElderHealthMenuListAdapter;
import com.gartenex.dinsowmini.core.DsmnException;
import com.gartenex.dinsowmini.core.DsmnUtility;
import com.gartenex.dinsowmini.core.Logger;
import com.gartenex.dinsowmini.core.data.DsmnElder;
import com.gartenex.dinsowmini.lib.db.DsmnDbDataAccess;
import com.gartenex.dinsowmini.lib.db.model.DsmnDbModelDsmnRobotTenant;
import com.gartenex.dinsowmini.lib.db.model.DsmnDbModelDsmnTenantMenuOrder;
import com.gartenex.dinsowmini.lib.push.Push;
import com.gartenex.dinsowmini.lib.push.PushRobotFactoryReset;
import com.gartenex.dinsowmini.view.RecyclerViewClickListener;
import com.gartenex.dinsowmini.view.RecyclerViewItemTouchListner;
import com.gartenex.dinsowmini.view.RecyclerViewLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/*
    Dinsow Mini에 장착되는 어플리케이션 모듈의 Health 화면을 구성하는 클래스.<p>
*/
public class DsmnElderHealhInformationActivity extends AppCompatActivity {

    // 로그 출력에 사용하는 클래스명
    private final static String CLASSNAME = "DsmnElderHealthStrokeActivity";

    /**
     * Elder의 사용자 ID을 전달하기 위한 Key값
     */
    public final static String BUNDLE_KEY_ELDER_USER_ID = "elder_user_id";

    /**
     * 대상 Elder의 사용자 ID 값
     */
    private String elderUserId;

    /**
     * 메뉴 리스트 뷰에서의 Adapter 객체 변수
     */
    private DsmnElderHealthMenuListAdapter listAdapter;
    /**
     * 카테고리 형식으로 출력할 Health 메뉴 목록을 출력할 리스트 뷰 객체 변수
     */
    private RecyclerView listView;
    /**
     * 카테고리 형식으로 출력할 Health 메뉴 목록 데이터 객체 변수
     */
    private List<DsmnElderHealthMenu> menuList = new ArrayList<>();

    /**
     * 이 클래스에서 Event Bus가 정상적으로 등록되었는지 여부를 나타내는 변수.
     */
    private boolean isBusRegistered = false;

    /**
     * Lists the health measurement menus for the elder's robot tenant. Stroke ("800") appears only
     * if the tenant's menus contain that ID. Pulse ("2") and blood pressure ("3") are always added
     * once a tenant code exists. An empty tenant code gives an empty list, and a missing serial
     * number leaves the list view unset. The launching intent must carry extras holding
     * BUNDLE_KEY_ELDER_USER_ID.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 로그용 함수명을 생성해둔다.
        final String FUNCNAME = DsmnUtility.createFunctionName(CLASSNAME, "onCreate");

        // 레이아웃의 파일명을 결정한다.
        setContentView(R.layout.activity_elder_health_information);

        // 상단 Navigation Bar 처리관련
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Navigation Bar에 "back button"을 활성화한다.
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // Navigation Bar에 "back button"으로 사용할 아이콘을 설정하고 활성화한다.
            actionBar.setDisplayHomeAsUpEnabled(true);

            // Navigation Bar의 Caption Text는 표시하지 않는다.
            actionBar.setDisplayShowTitleEnabled(false);
        }

        // 호출목적에 따른 간이 정보를 받는다.
        elderUserId = getIntent().getExtras().getString(BUNDLE_KEY_ELDER_USER_ID);
        Logger.d(FUNCNAME + "elder-user-id=" + elderUserId);

        // 메뉴 리스트를 Clear한다.
        menuList.clear();

        // DB에서 데이터를 획득한다.
        try {
            // Elder의 로봇 시리얼 번호를 획득한다.
            List<DsmnElder> elders = DsmnDbDataAccess.getElder(this, elderUserId);
            // Expects at least one elder row, and reads only the first row's serial number, which
            // must be non-null.
            String strRobotSerialNo = elders.get(0).getRobotSerialNo();

            // 로봇 시리얼 번호가 설정되어 있다면 해당 로봇이 속한 테넌트 정보를 획득한다.
            if (!strRobotSerialNo.isEmpty()) {
                // 로봇의 테넌트 식별코드를 획득한다.
                String strTenantCode = DsmnDbModelDsmnRobotTenant.getRobotTenantCode(this, strRobotSerialNo);

                // 테넌트의 식별코드가 설정되어 있다면 해당 로봇이 속한 테넌트의 측정 기능 항목을 획득한다.
                if (!strTenantCode.isEmpty()) {
                    // 테넌트의 메뉴에 뇌졸중 메뉴가 있다면 추가한다.
                    if (DsmnDbModelDsmnTenantMenuOrder.getAllTenantMenus(this, strTenantCode).containsKey("800")) {
                        // 뇌졸중
                        DsmnElderHealthMenu healthMenu = new DsmnElderHealthMenu();
                        // "800" must match the check in onClick, or this entry would open the
                        // blood pressure screen.
                        healthMenu.setMenuType("800");
                        healthMenu.setTitleLocalizedId(R.string.caption_health_stroke);
                        // 메뉴 리스트에 추가한다.
                        menuList.add(healthMenu);
                    }

                    // Pulse
                    DsmnElderHealthMenu healthMenu = new DsmnElderHealthMenu();
                    // "2" must match the check in onClick. "3" has no branch of its own and
                    // reaches blood pressure through the else.
                    healthMenu.setMenuType("2");
                    healthMenu.setTitleLocalizedId(R.string.caption_health_pulse);
                    // 메뉴 리스트에 추가한다.
                    menuList.add(healthMenu);

                    // Blood Pressure
                    healthMenu = new DsmnElderHealthMenu();
                    healthMenu.setMenuType("3");
                    healthMenu.setTitleLocalizedId(R.string.caption_health_blood_pressure);
                    // 메뉴 리스트에 추가한다.
                    menuList.add(healthMenu);
                }

                // 리스트 형식으로 출력할 Health 메뉴 목록을 출력할 리스트 뷰 객체를 초기화한다.
                listView = findViewById(R.id.elder_health_listview);
                // 리스트 뷰에 Layout Manager를 설정한다.
                final RecyclerViewLinearLayoutManager layoutManager = new RecyclerViewLinearLayoutManager(this);
                listView.setLayoutManager(layoutManager);
                listView.setItemAnimator(new DefaultItemAnimator());
                // 리스트 뷰가 제공하는 Item 이벤트를 설정한다.
                listView.addOnItemTouchListener(
                        new RecyclerViewItemTouchListner(
                                this, listView, new RecyclerViewClickListener() {
                            // Dispatches on the stored menu type. Any type other than "800" or "2"
                            // opens blood pressure, so a new health menu needs its own branch
                            // here.
                            @Override
                            public void onClick(View view, int position) {
                                // 사용자가 어떤 메뉴를 클릭/터치 했는지 식별한다.
                                DsmnElderHealthMenu chosenMenu = menuList.get(position);

                                // 클릭/터치 한 메뉴에 맞게 동작을 수행한다.
                                if (chosenMenu.getMenuType().equals("800")) {
                                    strokePanelClicked();
                                } else if (chosenMenu.getMenuType().equals("2")) {
                                    pulsePanelClicked();
                                } else {
                                    bloodPressurePanelClicked();
                                }
                            }

                            @Override
                            public void onLongClick(View view, int position) {
                                // 현재는 사용하지 않는다.
                            }
                        }
                        )
                );

                // 메뉴 리스트 뷰에서 사용할 Adapter 객체를 생성한다.
                listAdapter = new DsmnElderHealthMenuListAdapter(this, menuList);

                // 리스트 뷰에 Adapter 객체를 설정한다.
                listView.setAdapter(listAdapter);
            }
        } catch (final DsmnException e) {
            // A database failure is only logged, and the screen stays open without a populated
            // list.
            Logger.e(CLASSNAME, FUNCNAME, "get data from database fail.", e);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            // 이전 화면으로 돌아간다.
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * onStart runs every time the screen returns to the foreground, while registration lasts until
     * onDestroy. The flag stops a second register call, which EventBus rejects for a subscriber
     * that is already registered.
     */
    @Override
    protected void onStart() {
        super.onStart();

        // Push Event를 전달받기 위해 Event Bus에 등록을 한다.
        if (!isBusRegistered) {
            EventBus.getDefault().register(this);
            isBusRegistered = true;
        }
    }

    /**
     * Unregisters with the same flag so that the pairing with onStart holds, and so that a
     * destroyed activity no longer receives pushes.
     */
    @Override
    protected void onDestroy() {
        // Push Event 수신을 위해 Event Bus에 등록한 것을 해제한다.
        if (isBusRegistered) {
            EventBus.getDefault().unregister(this);
            isBusRegistered = false;
        }
        super.onDestroy();
    }

    /**
     * Receives every Push posted to the default bus. Only a factory reset for this screen's elder
     * closes it, and all other pushes are ignored.
     */
    @Subscribe
    public void onEvent(Push push) {
        // PushEventBus에 등록된 구독자를 구별하기 위해 instanceof를 사용하여 이벤트를 필터할 수 있다.
        if (push instanceof PushRobotFactoryReset) {
            PushRobotFactoryReset factoryReset = (PushRobotFactoryReset)push;

            // 수신한 푸시가 자신의 것이라면 처리한다.
            if (factoryReset.getData().getElderUserId().equals(elderUserId)) {
                // This closes only this screen. Measurement screens started from it are separate
                // activities and are not finished here.
                finish();
            }
        }
    }

    /**
     * 뇌졸중 메뉴 클릭/터치에 대한 동작을 수행한다.<p>
     */
    private void strokePanelClicked() {
        // The elder ID is passed under this class's key, whose value is "elder_user_id".
        Intent intent = new Intent(this, DsmnElderHealthStrokeActivity.class);
        intent.putExtra(DsmnElderHealhInformationActivity.BUNDLE_KEY_ELDER_USER_ID, elderUserId);
        startActivity(intent);
    }

    /**
     * Pulse 메뉴 클릭/터치에 대한 동작을 수행한다.<p>
     */
    private void pulsePanelClicked() {
        Intent intent = new Intent(this, DsmnElderHealthPulseActivity.class);
        intent.putExtra(DsmnElderHealhInformationActivity.BUNDLE_KEY_ELDER_USER_ID, elderUserId);
        startActivity(intent);
    }

    /**
     * Blood Pressure 메뉴 클릭/터치에 대한 동작을 수행한다.<p>
     */
    private void bloodPressurePanelClicked() {
        Intent intent = new Intent(this, DsmnElderHealthBloodPressureActivity.class);
        intent.putExtra(DsmnElderHealhInformationActivity.BUNDLE_KEY_ELDER_USER_ID, elderUserId);
        startActivity(intent);
    }
}

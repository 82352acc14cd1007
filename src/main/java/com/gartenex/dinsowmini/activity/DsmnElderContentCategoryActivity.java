/*
 * Builds a pick-one screen of content categories for a single elder and hands the choice back to
 * the activity that started it. onCreate reads the elder user id from the intent and looks up the
 * elder's robot serial number, then the robot's tenant code, then that tenant's menu rows. It
 * turns each content-category row into a list entry shown by a RecyclerView. A tap passes the
 * entry's id and title to selectContent, which sets RESULT_OK and finishes, while the toolbar up
 * button sets RESULT_CANCELED instead. A DsmnException from any lookup is only logged.
 */
package com.gartenex.dinsowmini.activity;

import android.app.Activity;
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
import com.gartenex.dinsowmini.activity.data.DsmnElderTabContentMenu;
import com.gartenex.dinsowmini.adapter.DsmnElderTabContentListAdapter;
import com.gartenex.dinsowmini.core.DsmnException;
import com.gartenex.dinsowmini.core.Logger;
import com.gartenex.dinsowmini.core.data.DsmnElder;
import com.gartenex.dinsowmini.core.service.menuorder.res.DsmnMenuOrderTenantMenu;
import com.gartenex.dinsowmini.lib.db.DsmnDbDataAccess;
import com.gartenex.dinsowmini.lib.db.model.DsmnDbModelDsmnRobotTenant;
import com.gartenex.dinsowmini.lib.db.model.DsmnDbModelDsmnTenantMenuOrder;
import com.gartenex.dinsowmini.view.RecyclerViewClickListener;
import com.gartenex.dinsowmini.view.RecyclerViewItemTouchListner;
import com.gartenex.dinsowmini.view.RecyclerViewLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

/*
    Dinsow Mini에 장착되는 어플리케이션 모듈의 컨텐츠 카테고리 선택 화면을 구성하는 클래스.<p>
*/
public class DsmnElderContentCategoryActivity extends AppCompatActivity {

    // 이 클래스의 클래스명
    private final static String CLASSNAME = "DsmnElderContentCategoryActivity";

    /**
     * Elder의 사용자 ID을 전달하기 위한 Key값
     */
    public final static String BUNDLE_KEY_ELDER_USER_ID = "elder_user_id";

    /**
     * 카테고리 ID을 전달하기 위한 Key값
     */
    public final static String RESULT_KEY_CATEGORY_ID = "category_id";
    /**
     * 타이틀을 전달하기 위한 Key값
     */
    public final static String RESULT_KEY_CATEGORY_TITLE = "category_title";

    /**
     * 대상 Elder의 사용자 ID 값
     */
    private String elderUserId;

    /**
     * 메뉴 리스트 뷰에서의 Adapter 객체 변수
     */
    private DsmnElderTabContentListAdapter listAdapter;
    /**
     * 카테고리 형식으로 출력할 Content 목록을 출력할 리스트 뷰 객체 변수
     */
    private RecyclerView listView;
    /**
     * 카테고리 형식으로 출력할 Content 목록 데이터 객체 변수
     */
    private List<DsmnElderTabContentMenu> menuList = new ArrayList<>();

    /**
     * All data loading and view wiring happen here once per creation. menuList is the one list
     * shared by the adapter and the tap handler, so every entry is added before the adapter is
     * created and the list is not reordered afterwards; otherwise tap positions would point at the
     * wrong entry.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 레이아웃의 파일명을 결정한다.
        setContentView(R.layout.activity_elder_content_category);

        // 호출목적에 따른 간이 정보를 받는다.
        elderUserId = getIntent().getExtras().getString(BUNDLE_KEY_ELDER_USER_ID);

        // 상단 Navigation Bar 처리관련
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The toolbar must be installed as the action bar before getSupportActionBar is read
        // below, so that call returns a bar backed by this toolbar.
        setSupportActionBar(toolbar);
        // Navigation Bar에 "back button"을 활성화한다.
        ActionBar actionBar = getSupportActionBar();
        // getSupportActionBar may return null, so the up button and hidden title are set only when
        // a bar exists.
        if (actionBar != null) {
            // Navigation Bar에 "back button"으로 사용할 아이콘을 설정하고 활성화한다.
            actionBar.setDisplayHomeAsUpEnabled(true);

            // Navigation Bar의 Caption Text는 표시하지 않는다.
            actionBar.setDisplayShowTitleEnabled(false);
        }

        // 메뉴 리스트를 Clear한다.
        menuList.clear();

        // DB에서 데이터를 획득한다.
        try {
            // Elder의 로봇 시리얼 번호를 획득한다.
            List<DsmnElder> elders = DsmnDbDataAccess.getElder(this, elderUserId);
            // Only the first row returned for the elder id is used, and at least one row is
            // expected. The serial number read from it decides whether anything below runs at all.
            String strRobotSerialNo = elders.get(0).getRobotSerialNo();

            // 로봇 시리얼 번호가 설정되어 있다면 해당 로봇이 속한 테넌트 정보를 획득한다.
            if (!strRobotSerialNo.isEmpty()) {
                // 로봇의 테넌트 식별코드를 획득한다.
                String strTenantCode = DsmnDbModelDsmnRobotTenant.getRobotTenantCode(this, strRobotSerialNo);

                // 테넌트의 식별코드가 설정되어 있다면 해당 로봇이 속한 테넌트의 메뉴를 획득한다.
                if (!strTenantCode.isEmpty()) {
                    // 식별코드에 의해 매칭되는 Tenant의 메뉴를 순회한다.
                    List<DsmnMenuOrderTenantMenu> allTenantMenus =
                            DsmnDbModelDsmnTenantMenuOrder.getTenantMenus(this, strTenantCode);
                    // Rows are visited in the order getTenantMenus returns them, and that order
                    // becomes the on-screen order. A row that appears twice yields two entries.
                    for (DsmnMenuOrderTenantMenu tenantMenu : allTenantMenus) {
                        // Only rows of type "content-category" become entries; every other menu
                        // type in the tenant's list is ignored.
                        if (tenantMenu.getMenuType().equals("content-category")) {
                            // A system-level row is matched against a fixed set of ids, each bound
                            // to its own icon and localized caption, and an id outside that set
                            // produces no entry. A row whose level is neither "system" nor
                            // "tenant" is dropped entirely.
                            if (tenantMenu.getMenuLevel().equals("system")) {
                                // Every branch of this chain builds the same shape of entry: the
                                // level copied from the row, the matched id stored as the menu
                                // type, and a drawable and string resource chosen for that id. For
                                // example, a system row with id "3" yields menu type "3" with
                                // ic_content_exercise and caption_exercise.
                                if (tenantMenu.getMenuId().equals("6")) {           // Song
                                    DsmnElderTabContentMenu contentMenu = new DsmnElderTabContentMenu();
                                    contentMenu.setMenuLevel(tenantMenu.getMenuLevel());
                                    // The menu type holds the category id that selectContent later
                                    // returns to the caller, so it is set to the same string the
                                    // row's id was matched against.
                                    contentMenu.setMenuType("6");
                                    contentMenu.setImageId(R.drawable.ic_content_song);
                                    // System entries keep a string resource id rather than text,
                                    // so the caption is resolved in the current locale only when
                                    // the entry is tapped.
                                    contentMenu.setTitleLocalizedId(R.string.caption_song);
                                    menuList.add(contentMenu);
                                } else if (tenantMenu.getMenuId().equals("1")) {   // Travel
                                    DsmnElderTabContentMenu contentMenu = new DsmnElderTabContentMenu();
                                    contentMenu.setMenuLevel(tenantMenu.getMenuLevel());
                                    contentMenu.setMenuType("1");
                                    contentMenu.setImageId(R.drawable.ic_content_travel);
                                    contentMenu.setTitleLocalizedId(R.string.caption_travel);
                                    menuList.add(contentMenu);
                                } else if (tenantMenu.getMenuId().equals("3")) {   // Exercise
                                    DsmnElderTabContentMenu contentMenu = new DsmnElderTabContentMenu();
                                    contentMenu.setMenuLevel(tenantMenu.getMenuLevel());
                                    contentMenu.setMenuType("3");
                                    contentMenu.setImageId(R.drawable.ic_content_exercise);
                                    contentMenu.setTitleLocalizedId(R.string.caption_exercise);
                                    menuList.add(contentMenu);
                                } else if (tenantMenu.getMenuId().equals("4")) {   // Karaoke
                                    DsmnElderTabContentMenu contentMenu = new DsmnElderTabContentMenu();
                                    contentMenu.setMenuLevel(tenantMenu.getMenuLevel());
                                    contentMenu.setMenuType("4");
                                    contentMenu.setImageId(R.drawable.ic_content_karaoke);
                                    contentMenu.setTitleLocalizedId(R.string.caption_karaoke);
                                    menuList.add(contentMenu);
                                } else if (tenantMenu.getMenuId().equals("5")) {   // Family
                                    DsmnElderTabContentMenu contentMenu = new DsmnElderTabContentMenu();
                                    contentMenu.setMenuLevel(tenantMenu.getMenuLevel());
                                    contentMenu.setMenuType("5");
                                    contentMenu.setImageId(R.drawable.ic_content_family);
                                    contentMenu.setTitleLocalizedId(R.string.caption_family_gallery);
                                    menuList.add(contentMenu);
                                } else if (tenantMenu.getMenuId().equals("2")) {   // Joke
                                    DsmnElderTabContentMenu contentMenu = new DsmnElderTabContentMenu();
                                    contentMenu.setMenuLevel(tenantMenu.getMenuLevel());
                                    contentMenu.setMenuType("2");
                                    contentMenu.setImageId(R.drawable.ic_content_joke);
                                    contentMenu.setTitleLocalizedId(R.string.caption_joke);
                                    menuList.add(contentMenu);
                                } else if (tenantMenu.getMenuId().equals("7")) {   // Dhamma
                                    DsmnElderTabContentMenu contentMenu = new DsmnElderTabContentMenu();
                                    contentMenu.setMenuLevel(tenantMenu.getMenuLevel());
                                    contentMenu.setMenuType("7");
                                    contentMenu.setImageId(R.drawable.ic_content_dhamma);
                                    contentMenu.setTitleLocalizedId(R.string.caption_dhamma);
                                    menuList.add(contentMenu);
                                } else if (tenantMenu.getMenuId().equals("8")) {   // Pray
                                    DsmnElderTabContentMenu contentMenu = new DsmnElderTabContentMenu();
                                    contentMenu.setMenuLevel(tenantMenu.getMenuLevel());
                                    contentMenu.setMenuType("8");
                                    contentMenu.setImageId(R.drawable.ic_content_pray);
                                    contentMenu.setTitleLocalizedId(R.string.caption_pray);
                                    menuList.add(contentMenu);
                                } else if (tenantMenu.getMenuId().equals("2001")) {   // 건강정보
                                    DsmnElderTabContentMenu contentMenu = new DsmnElderTabContentMenu();
                                    contentMenu.setMenuLevel(tenantMenu.getMenuLevel());
                                    contentMenu.setMenuType("2001");
                                    contentMenu.setImageId(R.drawable.ic_sawasdee_content_healthy);
                                    contentMenu.setTitleLocalizedId(R.string.caption_content_healthy);
                                    menuList.add(contentMenu);
                                } else if (tenantMenu.getMenuId().equals("2002")) {   // 음식
                                    DsmnElderTabContentMenu contentMenu = new DsmnElderTabContentMenu();
                                    contentMenu.setMenuLevel(tenantMenu.getMenuLevel());
                                    contentMenu.setMenuType("2002");
                                    contentMenu.setImageId(R.drawable.ic_sawasdee_content_food);
                                    contentMenu.setTitleLocalizedId(R.string.caption_content_food);
                                    menuList.add(contentMenu);
                                } else if (tenantMenu.getMenuId().equals("2003")) {   // 활동
                                    DsmnElderTabContentMenu contentMenu = new DsmnElderTabContentMenu();
                                    contentMenu.setMenuLevel(tenantMenu.getMenuLevel());
                                    contentMenu.setMenuType("2003");
                                    contentMenu.setImageId(R.drawable.ic_sawasdee_content_activity);
                                    contentMenu.setTitleLocalizedId(R.string.caption_content_activity);
                                    menuList.add(contentMenu);
                                } else if (tenantMenu.getMenuId().equals("105")) {   // Pill List
                                    DsmnElderTabContentMenu contentMenu = new DsmnElderTabContentMenu();
                                    contentMenu.setMenuLevel(tenantMenu.getMenuLevel());
                                    contentMenu.setMenuType("105");
                                    contentMenu.setImageId(R.drawable.ic_sawasdee_mobile_pill);
                                    contentMenu.setTitleLocalizedId(R.string.caption_content_pill_list);
                                    menuList.add(contentMenu);
                                } else if (tenantMenu.getMenuId().equals("104")) {   // Knowledge Patients
                                    DsmnElderTabContentMenu contentMenu = new DsmnElderTabContentMenu();
                                    contentMenu.setMenuLevel(tenantMenu.getMenuLevel());
                                    contentMenu.setMenuType("104");
                                    contentMenu.setImageId(R.drawable.ic_sawasdee_knowledge_patients);
                                    contentMenu.setTitleLocalizedId(R.string.caption_content_knowledge_patients);
                                    menuList.add(contentMenu);
                                }
                            } else if (tenantMenu.getMenuLevel().equals("tenant")) {   // Tenant
                                // A tenant-level row needs no id match, and any id is accepted. It
                                // is shown with one shared custom-category icon, and its title is
                                // the row's description text instead of a string resource. For
                                // example, a row with id "A1" and description "Music" becomes menu
                                // type "A1" titled "Music".
                                DsmnElderTabContentMenu contentMenu = new DsmnElderTabContentMenu();
                                contentMenu.setMenuLevel(tenantMenu.getMenuLevel());
                                contentMenu.setMenuType(tenantMenu.getMenuId());
                                contentMenu.setImageId(R.drawable.ic_tenant_custom_category);
                                contentMenu.setTitleText(tenantMenu.getMenuDesc());
                                menuList.add(contentMenu);
                            }
                        }
                    }
                }

                // 카테고리 형식으로 출력할 Content 목록을 출력할 리스트뷰 객체를 획득한다.
                listView = (RecyclerView) findViewById(R.id.elder_content_listview);
                // 리스트뷰에 Layout Manager를 부여한다.
                final RecyclerViewLinearLayoutManager layoutManager = new RecyclerViewLinearLayoutManager(this);
                // This wiring sits inside the serial-number check but outside the tenant-code
                // check. With no serial number the list view gets no layout manager or adapter at
                // all. With a serial number but an empty tenant code, it gets an adapter over an
                // empty list.
                listView.setLayoutManager(layoutManager);
                listView.setItemAnimator(new DefaultItemAnimator());
                // Taps on listView are reported through RecyclerViewClickListener with the tapped
                // position. Long presses reach onLongClick, which does nothing.
                listView.addOnItemTouchListener(
                        new RecyclerViewItemTouchListner(
                                this, listView, new RecyclerViewClickListener() {
                            // The position indexes menuList directly, which lines up because the
                            // adapter below is built over this same list.
                            @Override
                            public void onClick(View view, int position) {
                                // 사용자가 어떤 메뉴를 클릭/터치 했는지 식별한다.
                                DsmnElderTabContentMenu chosenMenu = menuList.get(position);

                                // 클릭/터치 한 메뉴에 맞게 동작을 수행한다.
                                if (chosenMenu.getMenuLevel().equals("system")) {
                                    // For system entries the title is looked up with getString at
                                    // tap time from the stored resource id.
                                    selectContent(chosenMenu.getMenuType(), getString(chosenMenu.getTitleLocalizedId()));
                                } else {
                                    // Any entry here that is not system-level is a tenant entry,
                                    // whose title was stored as plain text from the row
                                    // description.
                                    selectContent(chosenMenu.getMenuType(), chosenMenu.getTitleText());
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
                listAdapter = new DsmnElderTabContentListAdapter(this, menuList);

                // 리스트 뷰에 Adapter 객체를 설정한다.
                listView.setAdapter(listAdapter);
            }
        } catch (DsmnException e) {
            // Any DsmnException from the lookups ends up here. The activity stays open with
            // whatever the list view had before the throw, which may be no list at all.
            Logger.e(CLASSNAME, "onCreate", "get data from database fail.", e);
        }
    }

    /**
     * Only the toolbar up button is handled here; any other item is passed on to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            // The cancelled result is set before going back, so the caller sees RESULT_CANCELED
            // and no category extras when the user leaves through the up button.
            setResult(Activity.RESULT_CANCELED);
            onBackPressed();
            // Returning true marks the item as consumed, so the superclass does not handle it as
            // well.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * 컨텐츠 목록 카테고리 선택에 대한 동작을 수행한다.<p>
     *     <li>이 함수는 사용자가 컨텐츠 목록 카테고리에 대해서 단말 화면을 Tap했을 때, Callback 호출처의 Activity에 결과를 전달하고 Activity 화면을 종료한다.</li><p>
     * @param strCategoryId 사용자가 클릭/선택한 카테고리 ID<p>
     * @param strCategoryTitleName 사용자가 클릭/선택한 카테고리에 대한 Title 텍스트<p>
     */
    private void selectContent(String strCategoryId, String strCategoryTitleName) {
        // The result intent carries only the two extras, which callers read back with
        // RESULT_KEY_CATEGORY_ID and RESULT_KEY_CATEGORY_TITLE.
        Intent intent = new Intent();
        intent.putExtra(RESULT_KEY_CATEGORY_ID, strCategoryId);
        intent.putExtra(RESULT_KEY_CATEGORY_TITLE, strCategoryTitleName);
        // setResult comes before finish so that the OK result and its extras are delivered to the
        // caller when this activity closes.
        setResult(Activity.RESULT_OK, intent);
        finish();
    }
}

/*
 * Builds the list of content categories an elder can open and starts a content screen for the
 * chosen one. The elder's user id arrives through the arguments set by newInstance. onCreateView
 * follows elder to robot serial number to tenant code in the local database, then turns that
 * tenant's content-category menus into list entries. Known system menu ids get fixed icons and
 * localized title resources, and tenant menus get a generic icon and their stored description. A
 * tap reads menuList at the tapped position and starts DsmnElderDownloadedContentActivity with the
 * elder id, category id and title.
 */
package com.gartenex.dinsowmini.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

import com.gartenex.dinsowmini.R;
import com.gartenex.dinsowmini.activity.DsmnElderDownloadedContentActivity;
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

/**
 * The elder tab menu content fragment.
 */
public class DsmnElderTabMenuContentFragment extends Fragment {

    private static final String CLASSNAME = DsmnElderTabMenuContentFragment.class.getSimpleName();

    // Bundle
    public static final String BUNDLE_KEY_ELDER_USER_ID = "elder_user_id";
    /**
     * Filled from the arguments in onCreateView and reused by selectContent when a category is
     * tapped.
     */
    private String elderUserId = "";

    // Menu/Tab content
    private List<DsmnElderTabContentMenu> menuList = new ArrayList<DsmnElderTabContentMenu>();

    // List
    private RecyclerView listView;
    private DsmnElderTabContentListAdapter listAdapter;

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them; create
     * instances through newInstance so the arguments holding the elder id are set.
     */
    public DsmnElderTabMenuContentFragment() {
    }

    /**
     * The arguments bundle survives fragment recreation, unlike a field set directly, so the elder
     * id is carried there.
     */
    public static DsmnElderTabMenuContentFragment newInstance(String elderUserId) {
        DsmnElderTabMenuContentFragment fragment = new DsmnElderTabMenuContentFragment();
        Bundle args = new Bundle();
        args.putString(BUNDLE_KEY_ELDER_USER_ID, elderUserId);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Runs the database lookups on the main thread while the view is created. onCreateView
     * dereferences getArguments() directly, so the fragment must have been made through
     * newInstance. An empty serial number leaves the list view with no layout manager or adapter,
     * and an empty tenant code gives a set-up list with no entries.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Fragment
        View rootView = inflater.inflate(R.layout.fragment_elder_tab_menu_content, container, false);

        // Get argument
        elderUserId = getArguments().getString(BUNDLE_KEY_ELDER_USER_ID);

        // Data
        menuList.clear();

        // The list setup is inside this try as well, so a DsmnException from any lookup skips the
        // rest and leaves the inflated layout without an adapter.
        try {

            // Get selected elder from database by user id
            List<DsmnElder> elderList = DsmnDbDataAccess.getElder(getLifecycleActivity(), elderUserId);
            // Only the first matching elder is used; an empty list throws
            // IndexOutOfBoundsException, which the DsmnException catch below does not handle.
            DsmnElder selectedElder = elderList.get(0);

            // Required robot serial no in database
            String robotSerialNo = selectedElder.getRobotSerialNo();
            // An empty serial number skips both the menu building and the list setup below.
            if (!robotSerialNo.isEmpty()) {

                // Get tenant code linked with robot serial no from database
                String tenantCode = DsmnDbModelDsmnRobotTenant.getRobotTenantCode(getLifecycleActivity(), robotSerialNo);
                // An empty tenant code skips only the menu building; the list is still set up,
                // showing nothing.
                if (!tenantCode.isEmpty()) {

                    // Get menus
                    // Get menu order list of selected tenant
                    List<DsmnMenuOrderTenantMenu> sortedMenuOrderList = DsmnDbModelDsmnTenantMenuOrder.getTenantMenus(getLifecycleActivity(), tenantCode);
                    // Entries are appended in the order the tenant menus come back, so the list
                    // shows them in that order. Menus of another type or level, and system menus
                    // whose id has no branch below, are skipped.
                    for (DsmnMenuOrderTenantMenu menu : sortedMenuOrderList) {

                        // Check menu type be content-category
                        if (menu.getMenuType().equals("content-category")) {

                            // Check menu level
                            if (menu.getMenuLevel().equals("system")) {

                                // System content category menu
                                if (menu.getMenuId().equals("6")) {
                                    // Song - menu Id 6
                                    DsmnElderTabContentMenu contentMenu = new DsmnElderTabContentMenu();
                                    // menuType is set to the same id the branch matched, so the
                                    // click handler passes this id on as category_id. The title is
                                    // stored as a string resource id and resolved only at click
                                    // time.
                                    contentMenu.setMenuLevel(menu.getMenuLevel());
                                    contentMenu.setMenuType("6");
                                    contentMenu.setImageId(R.drawable.ic_content_song);
                                    contentMenu.setTitleLocalizedId(R.string.caption_song);
                                    menuList.add(contentMenu);
                                } else if (menu.getMenuId().equals("1")) {
                                    // Travel - menu Id 1
                                    DsmnElderTabContentMenu contentMenu = new DsmnElderTabContentMenu();
                                    contentMenu.setMenuLevel(menu.getMenuLevel());
                                    contentMenu.setMenuType("1");
                                    contentMenu.setImageId(R.drawable.ic_content_travel);
                                    contentMenu.setTitleLocalizedId(R.string.caption_travel);
                                    menuList.add(contentMenu);
                                } else if (menu.getMenuId().equals("3")) {
                                    // Exercise - menu Id 3
                                    DsmnElderTabContentMenu contentMenu = new DsmnElderTabContentMenu();
                                    contentMenu.setMenuLevel(menu.getMenuLevel());
                                    contentMenu.setMenuType("3");
                                    contentMenu.setImageId(R.drawable.ic_content_exercise);
                                    contentMenu.setTitleLocalizedId(R.string.caption_exercise);
                                    menuList.add(contentMenu);
                                } else if (menu.getMenuId().equals("4")) {
                                    // Karaoke - menu Id 4
                                    DsmnElderTabContentMenu contentMenu = new DsmnElderTabContentMenu();
                                    contentMenu.setMenuLevel(menu.getMenuLevel());
                                    contentMenu.setMenuType("4");
                                    contentMenu.setImageId(R.drawable.ic_content_karaoke);
                                    contentMenu.setTitleLocalizedId(R.string.caption_karaoke);
                                    menuList.add(contentMenu);
                                } else if (menu.getMenuId().equals("5")) {
                                    // Family gallery - menu Id 5
                                    DsmnElderTabContentMenu contentMenu = new DsmnElderTabContentMenu();
                                    contentMenu.setMenuLevel(menu.getMenuLevel());
                                    contentMenu.setMenuType("5");
                                    contentMenu.setImageId(R.drawable.ic_content_family);
                                    contentMenu.setTitleLocalizedId(R.string.caption_family_gallery);
                                    menuList.add(contentMenu);
                                } else if (menu.getMenuId().equals("2")) {
                                    // Joke - menu Id 2
                                    DsmnElderTabContentMenu contentMenu = new DsmnElderTabContentMenu();
                                    contentMenu.setMenuLevel(menu.getMenuLevel());
                                    contentMenu.setMenuType("2");
                                    contentMenu.setImageId(R.drawable.ic_content_joke);
                                    contentMenu.setTitleLocalizedId(R.string.caption_joke);
                                    menuList.add(contentMenu);
                                } else if (menu.getMenuId().equals("7")) {
                                    // Dhamma - menu Id 7
                                    DsmnElderTabContentMenu contentMenu = new DsmnElderTabContentMenu();
                                    contentMenu.setMenuLevel(menu.getMenuLevel());
                                    contentMenu.setMenuType("7");
                                    contentMenu.setImageId(R.drawable.ic_content_dhamma);
                                    contentMenu.setTitleLocalizedId(R.string.caption_dhamma);
                                    menuList.add(contentMenu);
                                } else if (menu.getMenuId().equals("8")) {
                                    // Pray - menu Id 8
                                    DsmnElderTabContentMenu contentMenu = new DsmnElderTabContentMenu();
                                    contentMenu.setMenuLevel(menu.getMenuLevel());
                                    contentMenu.setMenuType("8");
                                    contentMenu.setImageId(R.drawable.ic_content_pray);
                                    contentMenu.setTitleLocalizedId(R.string.caption_pray);
                                    menuList.add(contentMenu);
                                } else if (menu.getMenuId().equals("2001")) {
                                    // Healthy - menu Id 2001
                                    DsmnElderTabContentMenu contentMenu = new DsmnElderTabContentMenu();
                                    contentMenu.setMenuLevel(menu.getMenuLevel());
                                    contentMenu.setMenuType("2001");
                                    contentMenu.setImageId(R.drawable.ic_sawasdee_content_healthy);
                                    contentMenu.setTitleLocalizedId(R.string.caption_content_healthy);
                                    menuList.add(contentMenu);
                                } else if (menu.getMenuId().equals("2002")) {
                                    // Food - menu Id 2002
                                    DsmnElderTabContentMenu contentMenu = new DsmnElderTabContentMenu();
                                    contentMenu.setMenuLevel(menu.getMenuLevel());
                                    contentMenu.setMenuType("2002");
                                    contentMenu.setImageId(R.drawable.ic_sawasdee_content_food);
                                    contentMenu.setTitleLocalizedId(R.string.caption_content_food);
                                    menuList.add(contentMenu);
                                }  else if (menu.getMenuId().equals("2003")) {
                                    // Activity - menu Id 2003
                                    DsmnElderTabContentMenu contentMenu = new DsmnElderTabContentMenu();
                                    contentMenu.setMenuLevel(menu.getMenuLevel());
                                    contentMenu.setMenuType("2003");
                                    contentMenu.setImageId(R.drawable.ic_sawasdee_content_activity);
                                    contentMenu.setTitleLocalizedId(R.string.caption_content_activity);
                                    menuList.add(contentMenu);
                                } else if (menu.getMenuId().equals("105")) {
                                    // Pill list - menu Id 105
                                    DsmnElderTabContentMenu contentMenu = new DsmnElderTabContentMenu();
                                    contentMenu.setMenuLevel(menu.getMenuLevel());
                                    contentMenu.setMenuType("105");
                                    contentMenu.setImageId(R.drawable.ic_sawasdee_mobile_pill);
                                    contentMenu.setTitleLocalizedId(R.string.caption_content_pill_list);
                                    menuList.add(contentMenu);
                                } else if (menu.getMenuId().equals("104")) {
                                    // Knowledge for patients - menu Id 104
                                    DsmnElderTabContentMenu contentMenu = new DsmnElderTabContentMenu();
                                    // A new system category needs only another branch here that
                                    // sets the level, the id as menuType, an icon and a title
                                    // resource. The click handler chooses by level alone, so it
                                    // needs no change.
                                    contentMenu.setMenuLevel(menu.getMenuLevel());
                                    contentMenu.setMenuType("104");
                                    contentMenu.setImageId(R.drawable.ic_sawasdee_knowledge_patients);
                                    contentMenu.setTitleLocalizedId(R.string.caption_content_knowledge_patients);
                                    menuList.add(contentMenu);
                                }

                            } else if (menu.getMenuLevel().equals("tenant")) {

                                // Tenant custom content category menu

                                DsmnElderTabContentMenu contentMenu = new DsmnElderTabContentMenu();
                                // Tenant entries keep their level string so the click handler can
                                // tell them apart. The menu id becomes the category id and the
                                // description becomes the title text, with no title resource set.
                                contentMenu.setMenuLevel(menu.getMenuLevel());
                                contentMenu.setMenuType(menu.getMenuId());
                                contentMenu.setImageId(R.drawable.ic_tenant_custom_category);
                                // Shown and passed on unchanged, with no localization.
                                contentMenu.setTitleText(menu.getMenuDesc());
                                menuList.add(contentMenu);
                            }

                        }
                    }

                }

                // User interface
                // List
                listView = (RecyclerView) rootView.findViewById(R.id.elder_tab_content_listview);
                // Each onCreateView inflates a new view, so the layout manager, touch listener and
                // adapter are attached once per view rather than piling up.
                RecyclerViewLinearLayoutManager layoutManager = new RecyclerViewLinearLayoutManager(getLifecycleActivity());
                listView.setLayoutManager(layoutManager);
                listView.setItemAnimator(new DefaultItemAnimator());
                // Taps are detected through this touch listener, not by the adapter, and the
                // reported position is used to index menuList.
                listView.addOnItemTouchListener(new RecyclerViewItemTouchListner(getLifecycleActivity(), listView, new RecyclerViewClickListener() {
                    @Override
                    public void onClick(View view, int position) {
                        // Select menu
                        DsmnElderTabContentMenu menu = menuList.get(position);
                        // The level decides where the title comes from: system entries resolve the
                        // string resource now, in the current locale, while tenant entries use the
                        // stored text.
                        if (menu.getMenuLevel().equals("system")) {
                            selectContent(menu.getMenuType(), getString(menu.getTitleLocalizedId()));
                        } else {
                            selectContent(menu.getMenuType(), menu.getTitleText());
                        }
                    }

                    @Override
                    public void onLongClick(View view, int position) {
                    }

                }));

                // List adapter
                listAdapter = new DsmnElderTabContentListAdapter(getLifecycleActivity(), menuList);
                // The adapter is built from menuList, and the click handler indexes menuList by
                // the tapped position, so the two must keep the same order.
                listView.setAdapter(listAdapter);
            }

        } catch (DsmnException exception) {
            // Database failures are only logged; the layout is still returned, with its list empty
            // or not set up.
            Logger.e(CLASSNAME, "onCreateView", "get data from database fail.", exception);
        }

        return rootView;
    }

    /**
     * The caller has already resolved the title. The menu id goes out as category_id for both
     * system and tenant entries, together with the elder id read from the arguments.
     */
    private void selectContent(String categoryId, String categoryTitle) {

        // Downloaded content activity
        Intent intent = new Intent(getLifecycleActivity(), DsmnElderDownloadedContentActivity.class);
        // This literal key has the same value as BUNDLE_KEY_ELDER_USER_ID but is written
        // separately, so changing one does not change the other.
        intent.putExtra("elder_user_id", elderUserId);
        intent.putExtra("category_id", categoryId);
        intent.putExtra("category_title", categoryTitle);
        startActivity(intent);
    }

    /**
     * Returns the host activity, which is null while the fragment is not attached; every database
     * call, the list setup and the intent here use it as the context.
     */
    private FragmentActivity getLifecycleActivity() {
        return getActivity();
    }
}

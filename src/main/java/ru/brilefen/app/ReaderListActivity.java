/*
 * Shows one level of a nested reading menu, chosen by a string resource ID passed as the ASSET_TAG
 * extra and kept across recreation in saved state. onCreate maps that ID to a string array, fills
 * a list with labels built from it (optionally through a format string and with an icon array),
 * and keeps the raw entries in a parallel array. Tapping an item either opens another
 * ReaderListActivity for a sub-category, looked up by position in the matching typed array, or
 * opens ReaderActivity with the same ASSET_TAG and the raw entry as SCROLL_TO.
 */
package ru.brilefen.app;

import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;
import java.util.List;

import ru.brilefen.app.adapters.ReaderListAdapter;

public class ReaderListActivity extends BaseActivity {

    /**
     * Labels shown in the list, in the same order as stringArray, so a list position indexes both.
     */
    private List<String> myArrayList;
    /**
     * Raw array entries sent as SCROLL_TO when an item opens the reader; for the full Tehilim list
     * it holds "1" to "150".
     */
    private String[] stringArray;
    /**
     * String resource ID of the menu being shown; 0 means nothing was passed and no list is set
     * up.
     */
    private int assetName;

    public ReaderListActivity() {
        this.myArrayList = new ArrayList<String>();
        this.stringArray = new String[0];
        this.assetName = 0;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initLocale();
        setContentView(R.layout.activity_reader_list);

        // Init drawers
        drawerLayout = findViewById(R.id.leftDrawerLayout);
        rightDrawerLayout = findViewById(R.id.right_drawer_layout);

        // Click event handler for back button
        Toolbar toolbar = findViewById(R.id.action_bar);
        // Back in the toolbar just finishes this level, returning to the previous menu or screen.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                ReaderListActivity.this.finish();
            }
        });

        init();

        // On a fresh start the ID comes from the intent, and after recreation from
        // onSaveInstanceState; Bundle.getInt returns 0 for a missing key.
        if (savedInstanceState == null) {
            Bundle extras = getIntent().getExtras();
            if(extras == null) {
                assetName = 0;
            } else {
                assetName = extras.getInt("ASSET_TAG");
            }
        } else {
            assetName = savedInstanceState.getInt("ASSET_TAG");
        }

        // Only a positive ID builds the list; a child started with -1, when a typed array entry is
        // not a resource, also ends here with an empty screen.
        if (assetName > 0) {
            String[] stringArray = null;
            TypedArray images = null;
            int resId = 0;
            int resNameId = 0;
            // The menu's own string resource ID doubles as the toolbar title.
            toolbar.setTitle(assetName);
            // resNameId is set only for the three Tehilim groupings, whose labels are built from a
            // format string; an ID not listed leaves resId at 0, and the adapter gets an empty
            // list.
            switch (assetName) {
                case R.string.PrayerBook:
                    resId = R.array.siddur_items;
                    break;
                case R.string.TorahWisdom:
                    resId = R.array.torah_wizdom_items;
                    break;
                case R.string.Torah:
                    resId = R.array.tora_books;
                    break;
                case R.string.Bamidbar:
                    resId = R.array.bamidbar_books;
                    break;
                case R.string.Bereshis:
                    resId = R.array.bereshis_books;
                    break;
                case R.string.Brachotafterfood:
                    resId = R.array.brachotafterfood_items;
                    // Only the two blessing menus supply icons; every other menu passes null
                    // images to the adapter.
                    images = getResources().obtainTypedArray(R.array.brachotafterfood_images);
                    break;
                case R.string.Devarim:
                    resId = R.array.devarim_books;
                    break;
                case R.string.Shemos:
                    resId = R.array.shemos_books;
                    break;
                case R.string.Vayikra:
                    resId = R.array.vayikra_books;
                    break;
                case R.string.Berachot:
                    resId = R.array.brachot_items;
                    images = getResources().obtainTypedArray(R.array.brachot_images);
                    break;
                case R.string.Tehilim:
                    resId = R.array.tehilim_items;
                    break;
                case R.string.TehilimAll:
                    resId = R.array.empty_items;
                    resNameId = R.string.TehilimListItems;
                    break;
                case R.string.TehilimMonth:
                    resId = R.array.tehilim_month_items;
                    resNameId = R.string.TehilimListMonthItems;
                    break;
                case R.string.TehilimWeek:
                    resId = R.array.tehilim_week_items;
                    resNameId = R.string.TehilimListWeekItems;
                    break;
                case R.string.TikunHaKlali:
                    resId = R.array.tehilim_tikkun_haklali;
                    break;
                case R.string.Halachot:
                    resId = R.array.alachot_items;
                    break;
                case R.string.AlachotHolidays:
                    resId = R.array.alachot_holidays_items;
                    break;
                case R.string.AlachotProhibitions:
                    resId = R.array.alachot_prohibitions_items;
                    break;
                case R.string.AlachotMitzvot:
                    resId = R.array.alachot_mitzvot_items;
                    break;
                case R.string.AlachotForWomen:
                    resId = R.array.alachot_for_women;
                    break;
                case R.string.AlachotQuestionAndAnswer:
                    resId = R.array.alachot_question_and_answer;
                    break;
                case R.string.AlachotSaturdayLaws:
                    resId = R.array.alachot_saturday_laws;
                    break;
                case R.string.AlachotBetrothal:
                    resId = R.array.alachot_betrothal;
                    break;
                case R.string.Midrash:
                    resId = R.array.midrash_books;
                    break;
                case R.string.mBereshis:
                    resId = R.array.midrash_bereshis_books;
                    break;
                case R.string.mShemos:
                    resId = R.array.midrash_shemos_books;
                    break;
                case R.string.mVaikra:
                    resId = R.array.midrash_vaikra_books;
                    break;
                case R.string.mBemidbar:
                    resId = R.array.midrash_bemidbar_books;
                    break;
                case R.string.mDvarim:
                    resId = R.array.midrash_dvarim_books;
                    break;
                case R.string.Segulot:
                    resId = R.array.segulot_items;
                    break;
            }

            if (resId > 0) {
                stringArray = getResources().getStringArray(resId);
                this.stringArray = stringArray;

                // With a format string each label is built from the 1-based position and the
                // entry, so the first month entry becomes format(template, 1, entry); without one
                // the entry is shown as is.
                if (assetName != R.string.TehilimAll) {
                    for(int i = 0; i < stringArray.length; i++) {
                        String tmp = stringArray[i];
                        if (resNameId > 0) {
                            tmp = String.format(getString(resNameId), i+1, stringArray[i]);
                        }

                        myArrayList.add(tmp);
                    }
                } else {
                    // The full Tehilim list does not use its loaded array; it builds 150 entries,
                    // and index 0 stores "1" as SCROLL_TO with a label formatted from 1 alone.
                    this.stringArray = new String[150];
                    for(int i = 0; i < 150; i++) {
                        this.stringArray[i] = ""+(i + 1);

                        myArrayList.add(String.format(getString(resNameId), i+1));
                    }
                }
            }

            ListView myList = findViewById(R.id.text_reader_menu_list);

            ReaderListAdapter arrayAdapter = new ReaderListAdapter(this, R.layout.reader_list_item_list,
              myArrayList, images);
            myList.setAdapter(arrayAdapter);

            final int finalAssetName = assetName;
            myList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // tehilim_items is read here as a typed array and earlier as strings, so
                        // the same position gives both the sub-menu ID and the entry in
                        // stringArray.
                        if (finalAssetName == R.string.Tehilim) {
                            TypedArray ta = getResources().obtainTypedArray(R.array.tehilim_items);
                            // The four grouping IDs open a nested list for that grouping; any
                            // other entry opens the reader at that entry.
                            switch (ta.getResourceId(position, -1)) {
                                case R.string.TehilimAll:
                                  case R.string.TehilimWeek:
                                  case R.string.TehilimMonth:
                                  case R.string.TikunHaKlali:
                                    Intent intent = new Intent(ReaderListActivity.this, ReaderListActivity.class);
                                    // getResourceId returns -1 for an entry that is not a
                                    // resource, and the child activity then shows nothing.
                                    intent.putExtra("ASSET_TAG", ta.getResourceId(position, -1));
                                    startActivity(intent);
                                    break;
                                default:
                                    String scrollToItem = ReaderListActivity.this.stringArray[position];
                                    Intent intent2 = new Intent(ReaderListActivity.this, ReaderActivity.class);
                                    intent2.putExtra("ASSET_TAG", finalAssetName);
                                    intent2.putExtra("SCROLL_TO", scrollToItem);
                                    startActivity(intent2);
                                    break;
                            }
                            // Each typed array is recycled after use, since a new one is obtained
                            // on every tap.
                            ta.recycle();
                        } else if (finalAssetName == R.string.Torah) {
                            TypedArray ta = getResources().obtainTypedArray(R.array.tora_books);
                            Intent intent = new Intent(ReaderListActivity.this, ReaderListActivity.class);
                            intent.putExtra("ASSET_TAG", ta.getResourceId(position, -1));
                            startActivity(intent);
                            ta.recycle();
                        } else if (finalAssetName == R.string.Berachot) {
                            TypedArray ta = getResources().obtainTypedArray(R.array.brachot_items);
                            if (ta.getResourceId(position, -1) == R.string.Brachotafterfood) {
                                Intent intent = new Intent(ReaderListActivity.this, ReaderListActivity.class);
                                intent.putExtra("ASSET_TAG", ta.getResourceId(position, -1));
                                startActivity(intent);
                            } else {
                                String scrollToItem = ReaderListActivity.this.stringArray[position];
                                Intent intent2 = new Intent(ReaderListActivity.this, ReaderActivity.class);
                                intent2.putExtra("ASSET_TAG", finalAssetName);
                                intent2.putExtra("SCROLL_TO", scrollToItem);
                                startActivity(intent2);
                            }
                            ta.recycle();
                        } else if (finalAssetName == R.string.Halachot) {
                            TypedArray ta = getResources().obtainTypedArray(R.array.alachot_items);
                            switch (ta.getResourceId(position, -1)) {
                                case R.string.AlachotHolidays:
                                case R.string.AlachotProhibitions:
                                case R.string.AlachotMitzvot:
                                case R.string.AlachotForWomen:
                                case R.string.AlachotQuestionAndAnswer:
                                case R.string.AlachotSaturdayLaws:
                                case R.string.AlachotBetrothal:
                                    Intent intent = new Intent(ReaderListActivity.this, ReaderListActivity.class);
                                    intent.putExtra("ASSET_TAG", ta.getResourceId(position, -1));
                                    startActivity(intent);
                                    break;
                                default:
                                    String scrollToItem = ReaderListActivity.this.stringArray[position];
                                    Intent intent2 = new Intent(ReaderListActivity.this, ReaderActivity.class);
                                    intent2.putExtra("ASSET_TAG", finalAssetName);
                                    intent2.putExtra("SCROLL_TO", scrollToItem);
                                    startActivity(intent2);
                                    break;
                            }
                            ta.recycle();
                        } else if (finalAssetName == R.string.Midrash) {
                            TypedArray ta = getResources().obtainTypedArray(R.array.midrash_books);
                            Intent intent = new Intent(ReaderListActivity.this, ReaderListActivity.class);
                            intent.putExtra("ASSET_TAG", ta.getResourceId(position, -1));
                            startActivity(intent);
                            ta.recycle();
                        } else {
                            String scrollToItem = ReaderListActivity.this.stringArray[position];
                            Intent intent = new Intent(ReaderListActivity.this, ReaderActivity.class);
                            intent.putExtra("ASSET_TAG", finalAssetName);
                            intent.putExtra("SCROLL_TO", scrollToItem);
                            startActivity(intent);
                        }
                }
            });

        }

    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Saving the ID lets the branch above rebuild the same menu after recreation, such as a
        // rotation.
        savedInstanceState.putInt("ASSET_TAG", assetName);
    }
}

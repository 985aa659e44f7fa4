/*
 * Shows and edits the current extern user's profile as a two-section RecyclerView list: personal
 * data rows (optional tracking code, alias, sex, age, height, weight) followed by one row per
 * medical category that summarizes the user's positive answers and similarity variants. Rows are
 * ProfileItemInfo objects keyed by integer ids. Selecting sex, age, height or weight opens a
 * dialog that writes the new value to externUser and then replaces only that row in the adapter.
 * Category rows launch the optional-data activity, and the responses or variants it returns are
 * folded back into the user. The category list and the per-category answer maps are cached in
 * fields and rebuilt when updateData or a bus message clears them. Height is held in centimeters
 * and weight in grams, shown as metres/kilograms or feet/pounds according to the server's unit
 * settings.
 */
package com.zenrolia.mediktor.mediktorui.fragment;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrolia.mediktor.lib.MediktorCoreApp;
import com.zenrolia.mediktor.lib.business.ExternUserBO;
import com.zenrolia.mediktor.lib.business.GroupedStatementsBO;
import com.zenrolia.mediktor.lib.data.external.WebServiceType;
import com.zenrolia.mediktor.lib.enums.EnumHeight;
import com.zenrolia.mediktor.lib.enums.EnumWeight;
import com.zenrolia.mediktor.lib.model.support.Sex;
import com.zenrolia.mediktor.lib.model.vl.CategoryVL;
import com.zenrolia.mediktor.lib.model.vl.RelatedSimilarityVariantVL;
import com.zenrolia.mediktor.lib.model.vl.StatementResponseVL;
import com.zenrolia.mediktor.lib.model.vo.CategoryVO;
import com.zenrolia.mediktor.lib.model.vo.ExternUserVO;
import com.zenrolia.mediktor.lib.model.vo.RelatedSimilarityVariantVO;
import com.zenrolia.mediktor.lib.model.vo.ServerInfoVO;
import com.zenrolia.mediktor.lib.model.vo.StatementResponseVO;
import com.zenrolia.mediktor.lib.utils.Utils;
import com.zenrolia.mediktor.mediktorui.MediktorApp;
import com.zenrolia.mediktor.mediktorui.R;
import com.zenrolia.mediktor.mediktorui.activity.OptionalDataActivity;
import com.zenrolia.mediktor.mediktorui.activity.ProfileEditActivity;
import com.zenrolia.mediktor.mediktorui.adapter.profile.ProfileAdapter;
import com.zenrolia.mediktor.mediktorui.adapter.profile.ProfileItemInfo;
import com.zenrolia.mediktor.mediktorui.control.NumberTextWatcherForHundred;
import com.zenrolia.mediktor.mediktorui.generic.GenericDatePickerDialog;
import com.zenrolia.mediktor.mediktorui.generic.GenericFragment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import quatavel.controller.RFMessage;
import quatavel.controller.RFMessageBus;
import quatavel.controller.RFMessageNotifyParams;

/**
 * Keeps externUser as the single source for every row value: each edit changes that object and
 * then rebuilds the affected row from it, so the list shows the stored value rather than the raw
 * dialog input.
 */
public class ProfileEditFragment extends GenericFragment {

    /**
     * Row ids for the personal section. CATEGORIES is the base id for category rows, so category i
     * gets id CATEGORIES + i (8 for the first, 9 for the second), and itemSelected subtracts it
     * again to index into categories.
     */
    protected final int PERSONAL_TITLE = 0;
    protected final int DOCTOR_TRACKING_CODE = 1;
    protected final int ALIAS = 2;
    protected final int GENDER = 3;
    protected final int AGE = 4;
    protected final int HEIGHT = 5;
    protected final int WEIGHT = 6;
    protected final int CATEGORIES_TITLE = 7;
    protected final int CATEGORIES = 8;

    protected View mainLayout;
    protected RecyclerView rvProfileEdit;
    protected ProfileAdapter profileAdapter;
    /**
     * The outer list holds exactly two sections as built by initItems: index 0 holds the personal
     * rows and index 1 holds the category title plus the category rows.
     */
    protected List<List<Object>> items;
    protected CategoryVL categories;
    /**
     * Maps each category id to only its positively answered statements. Null means not yet built,
     * which is how updateData forces a rebuild.
     */
    protected Map<String, StatementResponseVL> categoryStatements;
    /**
     * Similarity variants grouped by their category id. Null has the same rebuild meaning as for
     * categoryStatements.
     */
    protected Map<String, Set<RelatedSimilarityVariantVO>> categorySimilarityVariants;

    protected ExternUserVO externUser;

    protected ServerInfoVO serverInfoVO;
    /**
     * Unit systems read once from server info in the constructor. They decide both the display
     * format and how dialog input is parsed back.
     */
    private EnumHeight heightOurs;
    private EnumWeight weightOurs;
    private String m_Text = "";

    /**
     * Reads server info at construction, so MediktorApp must already be able to supply it when the
     * fragment is instantiated.
     */
    public ProfileEditFragment() {
        super();
        serverInfoVO = MediktorApp.getInstance().getServerInfo();
        heightOurs = serverInfoVO.getHeight();
        weightOurs = serverInfoVO.getWeight();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mainLayout = inflater.inflate(R.layout.layout_profile_edit, container, false);

        return mainLayout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        rvProfileEdit = view.findViewById(R.id.rvProfileEdit);
		// Obtained through getNewInstance rather than constructed directly, so the app may supply
		// a subclass of ProfileAdapter.
		profileAdapter = MediktorApp.getInstance().getNewInstance(ProfileAdapter.class);

		// Items must exist before setItems. externUser is only assigned in updateData, so rows
		// built before that show null or empty values and no tracking-code row.
		initItems();
        profileAdapter.setItems(items);
        profileAdapter.onItemSelectionCallback = this::itemSelected;

        rvProfileEdit.setAdapter(profileAdapter);
        rvProfileEdit.setLayoutManager(new LinearLayoutManager(getActivity()));
    }

    /**
     * Builds a fresh row for an id and reads current values from externUser each time, so a
     * rebuilt row always reflects the latest edit. Returns null when categories is not loaded or
     * the category index is out of range.
     */
    protected ProfileItemInfo getNewProfileItemInfoForId(int id) {
        ProfileItemInfo itemInfo = null;
        if (id == ALIAS) {
            itemInfo = new ProfileItemInfo(ALIAS, Utils.getText("tmk305"), ProfileItemInfo.Type.EDIT_TEXT_FIELD, externUser != null ? externUser.getName() : null);
            // The alias row writes back through this delegate. It saves only when the text differs
            // from the stored name, so repeated callbacks with the same text cause no save.
            itemInfo.itemDelegate = (name) -> {
                if (externUser != null && (externUser.getName() == null || !externUser.getName().equals(name))) {
                    externUser.setName(name);
                    externUser.save();
                }
            };
        } else if (id == DOCTOR_TRACKING_CODE) {
            itemInfo = new ProfileItemInfo(DOCTOR_TRACKING_CODE, Utils.getText("tracking_code"), ProfileItemInfo.Type.STRING_FIELD, externUser != null ? externUser.getTrackingCode() : null);
        } else if (id == GENDER) {
            itemInfo = new ProfileItemInfo(GENDER, Utils.getText("tmk382"), ProfileItemInfo.Type.STRING_FIELD, getGenre());
        } else if (id == AGE) {
            itemInfo = new ProfileItemInfo(AGE, Utils.getText("age"), ProfileItemInfo.Type.STRING_FIELD, getAge());
        } else if (id == HEIGHT) {
            itemInfo = new ProfileItemInfo(HEIGHT, Utils.getText("tmk383"), ProfileItemInfo.Type.STRING_FIELD, getHeight(true));
        } else if (id == WEIGHT) {
            itemInfo = new ProfileItemInfo(WEIGHT, Utils.getText("tmk384"), ProfileItemInfo.Type.STRING_FIELD, getWeight());
        } else if (id == PERSONAL_TITLE) {
            itemInfo = new ProfileItemInfo(PERSONAL_TITLE, Utils.getText("tmk61"), ProfileItemInfo.Type.TITLE_FIELD, null);
        } else if (id == CATEGORIES_TITLE) {
            itemInfo = new ProfileItemInfo(PERSONAL_TITLE, Utils.getText("tmk80"), ProfileItemInfo.Type.TITLE_FIELD, null);
        } else if (id >= CATEGORIES) {
            int categoryPosition = id - CATEGORIES;
            if (categories != null && categoryPosition >= 0 && categoryPosition < categories.size()) {
                CategoryVO category = categories.get(categoryPosition);
                itemInfo = new ProfileItemInfo(id, category.getName(), ProfileItemInfo.Type.MEDICAL_DATA_FIELD, new Pair<>(getCategoryDescription(category), getCategoryResponsesCount(category)));
            }
        }
        return itemInfo;
    }

    /**
     * Defines both which personal rows appear and their order. getPositionForPersonalDataId relies
     * on the same list, so the two stay aligned. A partner user gets the tracking-code row, which
     * shifts every following row down by one.
     */
    protected List<Integer> getPersonalDataIds() {
        List<Integer> ids = new ArrayList<>();
        ids.add(PERSONAL_TITLE);
        if (externUser != null && externUser.isPartner())
            ids.add(DOCTOR_TRACKING_CODE);
        ids.add(ALIAS);
        ids.add(GENDER);
        ids.add(AGE);
        ids.add(HEIGHT);
        ids.add(WEIGHT);
        return ids;
    }

    /**
     * Builds both sections from scratch. It runs when the view is created and again through
     * refreshSessionData whenever the data changes.
     */
    protected void initItems() {
        List<Integer> personalDataInfoIds = getPersonalDataIds();
        List<Object> personalDataInfoItems = new ArrayList<>();
        for (int i = 0; i < personalDataInfoIds.size(); i++) {
            personalDataInfoItems.add(getNewProfileItemInfoForId(personalDataInfoIds.get(i)));
        }
        List<Object> categoriesItems = getCategories();
        items = new ArrayList<>();
        items.add(personalDataInfoItems);
        items.add(categoriesItems);
    }

    /**
     * Maps a personal id to its index within the personal section: for example, AGE is 3 for a
     * non-partner user and 4 for a partner. Returns -1 if the id is not listed.
     */
    protected int getPositionForPersonalDataId(int idSearched) {
        List<Integer> personalDataInfoIds = getPersonalDataIds();
        int position = -1;
        for (int i = 0; i < personalDataInfoIds.size(); i++) {
            if (personalDataInfoIds.get(i).equals(idSearched)) {
                position = i;
                break;
            }
        }
        return position;
    }

    /**
     * Built once per user load by reducing each category's stored answers to their positive
     * responses. When there is no user or no answer map it is skipped and the field stays null, so
     * descriptions come out empty.
     */
    protected void initCategoryStatements() {
        if (categoryStatements == null && externUser != null && externUser.getStaticAnswersHashMap() != null) {
            categoryStatements = new HashMap<>();
            for (Map.Entry entry : externUser.getStaticAnswersHashMap().entrySet()) {
                categoryStatements.put((String) entry.getKey(), ((StatementResponseVL) entry.getValue()).filterByPositiveResponse());
            }
        }
    }

	/**
	 * Groups the user's similarity variants by category id and ignores those without one. Because
	 * each group is a set, a variant equal to one already in its group is dropped.
	 */
	protected void initStatementSimilarityVariants() {
		if (categorySimilarityVariants == null && externUser != null) {
			categorySimilarityVariants = new HashMap<>();
			for (RelatedSimilarityVariantVO similarityVariant : externUser.getSimilarityVariantList()) {
				String categoryId = similarityVariant.getCategoryId();
				if (categoryId != null) {
					if (categorySimilarityVariants.get(categoryId) == null) {
						categorySimilarityVariants.put(categoryId, new HashSet<>());
					}
					Set<RelatedSimilarityVariantVO> variants = categorySimilarityVariants.get(categoryId);
					variants.add(similarityVariant);
				}
			}
		}
	}

    /**
     * Loads categories from disk only when none are cached. processMessage clears the cache when a
     * new CategoryVL arrives.
     */
    protected void initCategories() {
        if (categories == null) {
            categories = MediktorApp.getBO(GroupedStatementsBO.class).getGroupedStatementsFromDisk();
			// The matching index is only recorded during the scan, and the removal happens after
			// the loop so the loop indices stay valid.
			int removePos = -1;
			for (int i = 0; i < categories.size(); i++) {
				// This category is left out of the profile
				if (categories.get(i).getCategoryId().equals("08bd4a9e-f04d-43e8-9c26-ff84f959c5a0")) {
					removePos = i;
				}
			}
			if (removePos != -1) {
				categories.remove(removePos);
			}
        }
    }

    /**
     * Returns the category section: a title row first, then one row per loaded category with ids
     * starting at CATEGORIES. The three init calls must come before the rows are built, because
     * each row reads the caches they fill.
     */
    protected ArrayList<Object> getCategories() {
        ArrayList<Object> items = new ArrayList<>();
        items.add(new ProfileItemInfo(CATEGORIES_TITLE, Utils.getText("tmk80"), ProfileItemInfo.Type.TITLE_FIELD, null));

        initCategories();
        initCategoryStatements();
		initStatementSimilarityVariants();

        if (categories != null) {
            for (int i = 0; i < categories.size(); i++) {
                items.add(getNewProfileItemInfoForId(i + CATEGORIES));
            }
        }

        return items;
    }

    /**
     * Rebuilds all rows and hands them to the adapter. It requires onViewCreated to have created
     * profileAdapter first.
     */
    public void refreshSessionData(){
		initItems();
        profileAdapter.setItems(items);
    }

    /**
     * Category rows are recognized by their type and mapped back to their index by subtracting
     * CATEGORIES. The user is saved first so the launched activity sees the current state. Other
     * ids open the matching editor, and the remaining rows do nothing here.
     */
    protected void itemSelected(ProfileItemInfo item) {
        if (item.type == ProfileItemInfo.Type.MEDICAL_DATA_FIELD) {
            externUser.save();
            CategoryVO category = categories.get(item.id - CATEGORIES);
            openOptionalActivity(category.getCategoryId());
        }
        else if (item.id == GENDER) {
            showProfileEditGenre();
        }
        else if (item.id == AGE) {
            showProfileEditAge();
        }
        else if (item.id == HEIGHT) {
            showHeight();
        }
        else if (item.id == WEIGHT) {
            showWeight();
        }
    }

    /**
     * Joins statement descriptions first and variant custom texts after them, separated by ", ":
     * responses "A" and "B" plus variant "C" give "A, B, C". When nothing was appended, the value
     * is still the initial empty literal and is turned into null.
     */
    protected String getCategoryDescription(CategoryVO category) {
        StatementResponseVL statementResponseVL = categoryStatements == null ? null : categoryStatements.get(category.getCategoryId());
		Set<RelatedSimilarityVariantVO> similarVariants = categorySimilarityVariants == null ? null : categorySimilarityVariants.get(category.getCategoryId());

        String categoryDescription = "";
        if (statementResponseVL != null && statementResponseVL.size() > 0) {
            for (StatementResponseVO statementResponse : statementResponseVL) {
                if (categoryDescription != null && categoryDescription.length() > 0) {
                    categoryDescription += ", " + statementResponse.getStatement().getDescription();
                } else
                    categoryDescription = statementResponse.getStatement().getDescription();
            }
        }
		if (similarVariants != null && similarVariants.size() > 0) {
			for (RelatedSimilarityVariantVO relatedVariant : similarVariants) {
				if (categoryDescription.length() > 0) {
					categoryDescription += ", " + relatedVariant.getCustomText();
				} else {
					categoryDescription = relatedVariant.getCustomText();
				}
			}
		}

		if (categoryDescription == null || categoryDescription == "")
            categoryDescription = null;

        return categoryDescription;
    }

    /**
     * Counts positive responses plus similarity variants, so 2 responses and 1 variant give 3. A
     * lone response whose id is the category's first statement id returns 0 right away, whatever
     * the variants. A total of zero is returned as null.
     */
    protected Integer getCategoryResponsesCount(CategoryVO category) {
        String nonCategoryStatementId = MediktorCoreApp.getBO(GroupedStatementsBO.class).getFirstStatementIdForCategory(category.getCategoryId());
        StatementResponseVL statementResponseVL = categoryStatements == null ? null : categoryStatements.get(category.getCategoryId());
		Set<RelatedSimilarityVariantVO> similarVariants = categorySimilarityVariants == null ? null : categorySimilarityVariants.get(category.getCategoryId());

        int categoryResponsesCount = 0;
        if (statementResponseVL != null) {
            if (statementResponseVL.size() == 1 && statementResponseVL.get(0).getStatement().getStatementId().equals(nonCategoryStatementId)) {
                return 0;
            } else {
                categoryResponsesCount += statementResponseVL.size();
            }
        }
        if (similarVariants != null) {
            categoryResponsesCount += similarVariants.size();
        }

		if (categoryResponsesCount > 0) {
            return categoryResponsesCount;
        } else
            return null;
    }

    /**
     * Offers the two sexes as a list, and the click index 0 or 1 follows the array order. Returns
     * without showing anything when the fragment is detached. After saving, only the gender row is
     * replaced.
     */
    public void showProfileEditGenre() {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        final CharSequence[] items = {Utils.getText("hombre"), Utils.getText("mujer")};
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(Utils.getText("tmk382"))
                .setItems(items, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                externUser.setSex(Sex.MALE);
                                break;
                            case 1:
                                externUser.setSex(Sex.FEMALE);
                                break;
                        }
                        externUser.save();
                        profileAdapter.setItem(getPositionForPersonalDataId(GENDER), getNewProfileItemInfoForId(GENDER));
                    }
                });

        builder.show();
    }

    public void showProfileEditAge() {
        // Starts the picker at the stored birthdate, or exactly 18 years before today when none is
        // set.
        Calendar cal = Calendar.getInstance();

        if (externUser.getBirthdate() != null) {
            cal.setTime(externUser.getBirthdate());
        } else {
            cal.set(Calendar.YEAR, cal.get(Calendar.YEAR)-18);
        }
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        GenericDatePickerDialog datePickerDialog = new GenericDatePickerDialog(activity,
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        if (activity == null) {
                            return;
                        }
                        // Only year, month and day are set, so the stored date keeps the current
                        // time of day. monthOfYear is zero-based, like Calendar.MONTH.
                        Calendar newDate = Calendar.getInstance();
                        newDate.set(Calendar.YEAR, year);
                        newDate.set(Calendar.MONTH, monthOfYear);
                        newDate.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                        externUser.setBirthdate(newDate.getTime());
                        externUser.save();
                        profileAdapter.setItem(getPositionForPersonalDataId(AGE), getNewProfileItemInfoForId(AGE));
                    }
                }, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));

        // The range runs from today back to the oldest allowed date, so future birthdates cannot
        // be picked.
        datePickerDialog.setMaxDate(new Date().getTime());
        datePickerDialog.setMinDate(new Date().getTime() - 3468960000000L); // about 110 years (40150 days)
        datePickerDialog.setPermanentTitle(Utils.getText("date_of_birth"));
        datePickerDialog.show();
    }

    /**
     * Limits the number of typed characters: 3 for feet such as "5.9", 4 for metres such as
     * "1,75".
     */
    protected InputFilter[] getHeightInputFilter() {
        int maxLength = heightOurs == EnumHeight.IMPERIAL ? 3 : 4;
        return new InputFilter[] { new InputFilter.LengthFilter(maxLength) };
    }

    /**
     * Prefills the field with the stored height as formatted by getHeight(false), then parses the
     * entry back to centimeters when the user accepts.
     */
    public void showHeight() {
        AlertDialog.Builder builder = new AlertDialog.Builder(MediktorApp.getInstance().getAppContext());
        final EditText input = new EditText(MediktorApp.getInstance().getAppContext());
        builder.setTitle(Utils.getText("tmk383"));

        input.setFilters(getHeightInputFilter());
        input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);

        Integer valueText = externUser.getHeight();
        String valueOutPut = String.valueOf(valueText);
        String valueOutPutText = String.valueOf(valueText);

        if (valueText == null){
            valueText = 0;
        }

        if (heightOurs == EnumHeight.IMPERIAL){
            valueOutPut = String.format("%.1f", valueText * 0.0328084);
        }

        if (valueText != null){
            input.setText(String.valueOf(valueText));
        }

        // The watcher is attached before the final text is set, so it also receives the prefilled
        // value.
        input.addTextChangedListener(new NumberTextWatcherForHundred(input));
        input.setText(getHeight(false));
        builder.setView(input);
        input.setSelection(input.getText().length());
        builder.setPositiveButton(Utils.getText("aceptar"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                String valueText = input.getText().toString();
                int heightValue;
                if (heightOurs == EnumHeight.IMPERIAL){
                    if (TextUtils.isEmpty(valueText)) valueText = "0";
                    // Converts feet to centimeters with truncation: "5.9" gives 179.83, which is
                    // stored as 179.
                    heightValue = (int) (Double.parseDouble(valueText) * 30.48);
                } else {
                    // Metric input is meters with a comma or dot separator, stored as centimeters
                    int dot = valueText.indexOf(',');
                    // A comma is searched for first, then a dot. With neither, the whole text is
                    // treated as whole metres.
                    if (dot < 0|| dot >= valueText.length()) dot = valueText.indexOf('.');
                    if (dot < 0|| dot >= valueText.length()) dot = -1;

                    String valIntegral;
                    String valDecima;
                    if (dot == -1) {
                        valIntegral = valueText;
                        valDecima = "";
                    } else {
                        valIntegral = valueText.substring(0, dot);
                        valDecima = valueText.substring(dot+1);
                    }

                    if (TextUtils.isEmpty(valIntegral)) valIntegral = "0";
                    if (TextUtils.isEmpty(valDecima)) valDecima = "0";
                    // A single decimal digit means tenths, so it is padded: "1,8" gives 180 and
                    // "1,75" gives 175, while "2" gives 200.
                    if (valDecima.length() == 1) valDecima += "0";
                    String valueWithOutChar = valIntegral.replaceAll("[^0-9.]", "");
                    String valueTmp = valDecima.replaceAll("[^0-9.]", "");

                    heightValue = Integer.parseInt(valueWithOutChar) * 100 + Integer.parseInt(valueTmp);
                }

                // The value is capped at 250 cm before storing, and the row is then rebuilt from
                // the stored value.
                if(heightValue > 250) {heightValue = 250;}
                externUser.setHeight(heightValue);
                externUser.save();
                profileAdapter.setItem(getPositionForPersonalDataId(HEIGHT), getNewProfileItemInfoForId(HEIGHT));
            }
        });
        builder.setNegativeButton(Utils.getText("cancelar"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        builder.show();
    }

    /**
     * Weight is stored in grams. The dialog shows whole kilograms or pounds and converts back when
     * the user accepts. A display value of zero is shown as an empty field.
     */
    public void showWeight() {
        AlertDialog.Builder builder = new AlertDialog.Builder(MediktorApp.getInstance().getAppContext());
        final EditText input = new EditText(MediktorApp.getInstance().getAppContext());
        builder.setTitle(Utils.getText("tmk384"));

        input.setFilters(new InputFilter[] { new InputFilter.LengthFilter(3) });
        input.setInputType(InputType.TYPE_CLASS_NUMBER);

        Integer valueText = externUser.getWeight();
        if (valueText == null) {
            valueText = 0;
        }

        if (weightOurs == EnumWeight.IMPERIAL) {
            // Converts grams to pounds with rounding: 72500 g shows as "160".
            String valueOutPutText = String.valueOf(String.format("%.0f", valueText * 0.00220462));
            if (valueOutPutText.equals("0"))
                valueOutPutText = "";

            if (valueText != null) {
                input.setText(valueOutPutText);
            }
        } else {
            if (valueText != null) {
                // Integer division truncates: 72500 g shows as "72".
                String valueOutPutText = String.valueOf(valueText / 1000);
                if (valueOutPutText.equals("0"))
                    valueOutPutText = "";
                input.setText(valueOutPutText);
            }
        }

        builder.setView(input);
        input.setSelection(input.getText().length());
        builder.setPositiveButton(Utils.getText("aceptar"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                m_Text = input.getText().toString();

                if (TextUtils.isEmpty(m_Text))
                    m_Text = "0";

                if (weightOurs == EnumWeight.IMPERIAL)
                    m_Text += " lbs";
                else
                    m_Text += " kg";

                String valueText = input.getText().toString();
                if (TextUtils.isEmpty(valueText)) valueText = "0";

                int weightValue;
                // Pounds become grams with rounding, so 160 lb gives 72575 g. Kilograms are whole
                // numbers multiplied by 1000, so 72 gives 72000.
                if (weightOurs == EnumWeight.IMPERIAL) {
                    weightValue = (int) Math.round(Double.parseDouble(valueText) * 453.592);
                } else {
                    String valueWithOutChar = valueText.replaceAll("[^0-9.]", "");
                    weightValue = Integer.parseInt(valueWithOutChar) * 1000;
                }

                // The value is capped at 300000 g and set on externUser. Persisting the edited
                // user happens when onPause runs showDialogSave.
                if (weightValue > 300000) { weightValue = 300000; }
                externUser.setWeight(weightValue);
                profileAdapter.setItem(getPositionForPersonalDataId(WEIGHT), getNewProfileItemInfoForId(WEIGHT));
            }
        });
        builder.setNegativeButton(Utils.getText("cancelar"), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        builder.show();
    }

	@Override
	public void onResume() {
		// Subscriptions to category and user messages exist only while the fragment is resumed;
		// onPause removes them.
		CategoryVL.addSubscriberForClass(CategoryVL.class, this);
		ExternUserVO.addSubscriberForClass(ExternUserVO.class, this);
		MediktorApp.getInstance().TrackPage("/EditProfile");
		super.onResume();
	}

    @Override
    public void updateData() {
        // Reloads the current user and clears both answer caches, so the rebuilt rows reflect that
        // user. The category list itself stays cached.
        super.updateData();
        externUser = MediktorApp.getInstance().getExternUser();
        categoryStatements = null;
        categorySimilarityVariants = null;
        refreshSessionData();
    }

    @Override
    public void onPause() {
        // Unsubscribes before the save step, so replies that arrive after this point are not
        // handled by this fragment.
        RFMessageBus.getInstance().removeSubscriber(this);
        super.onPause();
		showDialogSave();
    }

    @Override
    public String getTitle() {
        return Utils.getText("title_profile");
    }

	/**
	 * Decides in showDialogSave between asking the user and saving silently. It is false by
	 * default.
	 */
	boolean showDialog = false;
	/**
	 * Saves the user locally, then requests it from the service through ExternUserBO.
	 */
	public void saveToExternUser(){

		externUser.save();
		MediktorApp.getBO(ExternUserBO.class).doGetExternUser(externUser);
	}

    /**
     * Returns an empty string when the fragment is detached, when there is no user, or when no age
     * text is produced.
     */
    public String getAge() {
        Activity activity = getActivity();
        if (activity == null) {
            return "";
        }
        if (externUser == null) {
            return "";
        }
        String age = externUser.getAgeStr(activity, externUser.getBirthdate());
        if (age != null) {

			return age;
		}
        return "";
    }

    /**
     * Formats stored centimeters. In metric, 175 becomes "1,75", 85 becomes "0,85" and 5 becomes
     * "0,05", while four-digit values stay unchanged. In imperial, 179 becomes "5.9", with any
     * comma from the locale changed to a dot. The add flag appends the unit for the list row; the
     * edit dialog passes false to get the bare number.
     */
    public String getHeight(boolean add) {
        Activity activity = getActivity();
        if (activity == null) {
            return "";
        }
        if (externUser == null) {
            return "";
        }

        Integer height = externUser.getHeight();
		String heightLabel = "";
        if (height != null) {
            if (heightOurs == EnumHeight.IMPERIAL) {
                heightLabel = height != null ? String.format("%.1f", height * 0.0328084).replace(',', '.') : "";
            } else {
                heightLabel = String.valueOf(height);
            }
            int lenHeightLabel = heightLabel.length();
            if (heightOurs != EnumHeight.IMPERIAL && height != null) {
                if (lenHeightLabel == 1) {
                    heightLabel = "0,0" + heightLabel;
                }
                if (lenHeightLabel == 2) {
                    heightLabel = "0," + heightLabel;
                }
                if (lenHeightLabel == 3) {
                    heightLabel = heightLabel.substring(0, 1) + "," + heightLabel.substring(1, heightLabel.length());
                }
            }

            if (add) {
                if (heightOurs == EnumHeight.IMPERIAL) {
                    heightLabel += " ft";
                } else {
                    heightLabel += " m";
                }
            }
        }
        return heightLabel;
    }

    /**
     * Returns null when the fragment is detached or no weight is stored, and an empty string when
     * there is no user. For example, 72500 g gives "72 kg" or "160 lbs".
     */
    public String getWeight() {
        Activity activity = getActivity();
        if (activity == null) {
            return null;
        }
        if (externUser == null) {
            return "";
        }

		String weightLabel = "";
        Integer weight = externUser.getWeight();
        if (weightOurs == EnumWeight.IMPERIAL) {
            weightLabel = weight != null ? String.format("%.0f", weight * 0.00220462) : "";
        } else if (weight != null) {
            weight = weight / 1000;
			weightLabel = String.valueOf(weight);
        }

        if (weight != null) {
            if (weightOurs == EnumWeight.IMPERIAL) {
                weightLabel += " lbs";
            } else {
                weightLabel +=  " kg";
            }
        } else {
            weightLabel = null;
        }

        return weightLabel;
    }

    /**
     * Returns an empty string when there is no user or no sex is set.
     */
    public String getGenre() {
        if (externUser != null && externUser.getSex() != null) {
            if (externUser.getSex() == Sex.MALE) {
                return Utils.getText("hombre");
            }
        }
        if (externUser != null && externUser.getSex() != null) {
            if (externUser.getSex() == Sex.FEMALE) {
                return Utils.getText("mujer");
            }
        }

        return "";
    }

	/**
	 * Ignores error messages. A new category list clears the cache so the rebuild reloads it from
	 * disk. A user message counts only when it comes from the extern user web service and has the
	 * same user id; it is then assigned and updateData runs, which in turn reloads externUser from
	 * MediktorApp.
	 */
	@Override
	public void processMessage(RFMessageNotifyParams pars, RFMessage msg) {
		super.processMessage(pars, msg);
		if (msg.hasError()){
			return;
		}
		if (msg instanceof CategoryVL){
			categories = null;
			refreshSessionData();
		} else if(msg instanceof ExternUserVO){
			if (WebServiceType.WEBSERVICE_EXTERNUSER.equals(pars.getNotificationType())) {
				ExternUserVO newExternUser = (ExternUserVO) msg;
				if (externUser != null && externUser.getExternUserId().equals(newExternUser.getExternUserId())){
					externUser = newExternUser;
					updateData();
				}
			}
		}

	}

	/**
	 * Sends all similarity variants, the category's stored answers when present, and the category
	 * id as JSON or string extras. Request code 1 is matched again in onActivityResult.
	 */
	protected void openOptionalActivity(String categoryId){
		Activity activity = MediktorApp.getInstance().getCurrentActivity();

		Intent intent = new Intent(activity, MediktorApp.getInstance().getExtendedClass(OptionalDataActivity.class));
		intent.putExtra("variants", externUser.getSimilarityVariantList().toJsonString());
		if (externUser.getStaticAnswersHashMap() != null && externUser.getStaticAnswersHashMap().get(categoryId) != null) {
			intent.putExtra("responses", externUser.getStaticAnswersHashMap().get(categoryId).toJsonString());
		}
		intent.putExtra("categoryId", categoryId);
		startActivityForResult(intent, 1);
	}

	/**
	 * On OK for request 1, returned responses replace the stored answers for the returned category
	 * id, and returned variants replace the whole variant list. Each change is saved and then
	 * followed by a fetch of the user.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		if (requestCode == 1) {
			if(resultCode == Activity.RESULT_OK){
				Bundle bundle = intent.getExtras();
				if (bundle != null) {
					String responsesString = bundle.getString("responses");
					if (responsesString != null) {
						StatementResponseVL responses = Utils.fromJson(responsesString, StatementResponseVL.class);
						externUser.setStaticAnswers(bundle.getString("categoryId"),responses);
						externUser.save();
						MediktorApp.getBO(ExternUserBO.class).doGetExternUser(externUser);
					}
					String variantsString = bundle.getString("variants");
					if (variantsString != null) {
						RelatedSimilarityVariantVL variants = Utils.fromJson(variantsString, RelatedSimilarityVariantVL.class);
						externUser.setSimilarityVariantList(variants);
						externUser.save();
						MediktorApp.getBO(ExternUserBO.class).doGetExternUser(externUser);
					}
				}
			}
		}
	}

	/**
	 * With showDialog set, asks whether to save. Yes saves locally, then fetches and uploads the
	 * user; no leaves without saving. Both answers mark the current activity for back navigation
	 * and call onBackPressed, so that activity must be a ProfileEditActivity. Otherwise the user
	 * is saved silently.
	 */
	public void showDialogSave() {

		if (showDialog) {

			AlertDialog.Builder dialogo = new AlertDialog.Builder(MediktorApp.getInstance().getCurrentActivity());
			dialogo.setTitle(Utils.getText("save"));
			dialogo.setPositiveButton(R.string.si, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					externUser.save();

					MediktorApp.getBO(ExternUserBO.class).doGetExternUser(MediktorApp.getInstance().getExternUser());
					MediktorApp.getBO(ExternUserBO.class).saveUser(externUser);
					((ProfileEditActivity)MediktorApp.getInstance().getCurrentActivity()).setBack(true);
					MediktorApp.getInstance().getCurrentActivity().onBackPressed();
				}
			});

			dialogo.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					((ProfileEditActivity)MediktorApp.getInstance().getCurrentActivity()).setBack(true);
					MediktorApp.getInstance().getCurrentActivity().onBackPressed();
				}
			});
			dialogo.create().show();
		}else{
			saveToExternUser();
		}
	}
}

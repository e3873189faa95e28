/*
 * A survey question screen where the user picks one entity from a searchable list. onCreateView
 * loads every entity for the question into flattened string maps. On loop questions it also loads
 * the answers already given into a swipe-to-delete list, and the screen toggles between that list
 * and the entity list. onViewCreated subscribes the search box to filter the entity list. When
 * duplicates are not allowed, the identifiers already picked are kept as a ";"-joined string on
 * the survey question; the entity list hides them, adds one on each answer and removes one when
 * its answer is deleted.
 */
package com.aldaria.android.fragment.survey.question;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.google.inject.Inject;
import com.aldaria.android.R;
import com.aldaria.android.adapter.EntityAdapter;
import com.aldaria.android.adapter.SelectedAnswersAdapter;
import com.aldaria.android.component.NestedListView;
import com.aldaria.android.dialog.DialogUtil;
import com.aldaria.android.fragment.survey.base.BaseSurveyFragment;
import com.aldaria.android.rx.SearchObservable;
import com.aldaria.android.survey.handler.EntitySurveyFragmentHandler;
import com.aldaria.android.util.DimenUtil;
import com.aldaria.android.util.UiUtil;
import com.aldaria.driver.core.domain.SurveyAnswer;
import com.solberen.webclient.exception.MonetException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Subscription;

public class EntitySurveyFragment extends BaseSurveyFragment {

    /**
     * Background colour of the single delete item in the swipe menu of the selected-answers list.
     */
    private static final int RED = Color.rgb(249, 63, 37);

    private NestedListView listEntities;
    private SwipeMenuListView listSelectedEntities;
    private SelectedAnswersAdapter selectedAnswersAdapter;
    private EntityAdapter entityAdapter;
    private EditText searchInput;
    private TextView parentQuestionTitle;
    private EntitySurveyFragmentHandler entitySurveyFragmentHandler;
    /**
     * Every entity for this question, flattened once in onCreateView; the filtered, search and
     * lookup lists are all built from it.
     */
    private List<HashMap<String, String>> allContent;

    @Inject
    DialogUtil dialogUtil;
    @Inject
    DimenUtil dimenUtil;
    @Inject
    UiUtil uiUtil;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_survey_entity, null);
        TextView questionTitle = view.findViewById(R.id.fragment_survey_title);
        listEntities = view.findViewById(R.id.fragment_survey_entity_list);
        listSelectedEntities = view.findViewById(R.id.fragment_survey_selected_entity_list);
        parentQuestionTitle = view.findViewById(R.id.fragment_survey_parent_question_title);
        searchInput = view.findViewById(R.id.search_input);

        // The handler must be created and injected before getAllContent runs, because building
        // allContent goes through it.
        entitySurveyFragmentHandler = new EntitySurveyFragmentHandler();

        inject(entitySurveyFragmentHandler);

        entityAdapter = new EntityAdapter(getActivity(), getSurveyQuestion());

        questionTitle.setText(getSurveyQuestion().getQuestion());

        // allContent has to be filled before setDataFromEntities, whose filtering walks this list.
        allContent = getAllContent();

        try {
            setDataFromEntities();

            if (isLoopQuestion()) {
                setDataFromSelectedEntities();
            }

            setParentQuestionTitle();
        } catch (MonetException e) {
            dialogUtil.getErrorDialogBuilder().show(getActivity(), e);
        }

        if (isLoopQuestion()) {
            SwipeMenuCreator creator = menu -> {
                SwipeMenuItem deleteItem = new SwipeMenuItem(getActivity());

                deleteItem.setBackground(new ColorDrawable(RED));
                deleteItem.setWidth(dimenUtil.dpToPx(90));
                deleteItem.setIcon(R.drawable.delete);

                menu.addMenuItem(deleteItem);
            };

            listSelectedEntities.setMenuCreator(creator);
            listSelectedEntities.setOnMenuItemClickListener((position, swipeMenu, index) -> {
                // Index 0 is the only item the creator above adds, the delete action.
                switch (index) {
                    case 0:
                        // On confirmation, the stored answers are deleted before the row leaves
                        // the adapter; if the service throws, the row stays and the error is only
                        // logged.
                        DialogInterface.OnClickListener listener = (dialog, which) -> {
                            Pair<SurveyAnswer, SurveyAnswer> answers = selectedAnswersAdapter.getItem(position);

                            try {
                                surveyService.deleteAnswersFromSelectedEntitySurveyQuestion(answers.first);

                                selectedAnswersAdapter.deleteItem(position);

                                // When duplicates are not allowed, the deleted entity's identifier
                                // is dropped from the selected set, so refiltering makes that
                                // entity pickable again; findItem may return null, which
                                // deleteSelectedEntity only logs.
                                if (isLoopQuestion() && isEntityAvoidDuplicateSelection()) {
                                    if (isLoopQuestion()) {
                                        deleteSelectedEntity(findItem(answers.first.getEntityObjectId()));
                                    }
                                    entityAdapter.setContent(getFilteredContent());
                                } else {
                                    entityAdapter.setContent(allContent);
                                }
                            } catch (MonetException e) {
                                logger.e("", e);
                            }

                        };

                        dialogUtil.getAlertDialogBuilder().alertDialogTwoButtons(i18N.get("survey.entity.summary.delete.answer"), getActivity(), listener, null);

                        break;
                }

                return false;
            });
            listSelectedEntities.setSwipeDirection(SwipeMenuListView.DIRECTION_LEFT);

            searchInput.setOnEditorActionListener((v, actionId, event) -> {
                boolean handled = false;

                // Both Done and Next submit the answer, but the keyboard is closed only when a row
                // is actually checked.
                if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT) {
                    handled = true;

                    if (hasAnswer()) {
                        uiUtil.closeKeyboard(getActivity());
                    }

                    answerQuestion();
                }

                return handled;
            });
            // A touch on the right-hand drawable leaves the search and shows the selected answers
            searchInput.setOnTouchListener((v, event) -> {
                boolean handled = false;

                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (event.getRawX() >= (searchInput.getRight() - searchInput.getTotalPaddingRight())) {
                        listEntities.setVisibility(View.GONE);
                        listSelectedEntities.setVisibility(View.VISIBLE);

                        searchInput.setText("");

                        // The keyboard is closed on a Handler 300 ms later, not right away.
                        new Handler().postDelayed(() -> {
                            uiUtil.closeKeyboard(getActivity());
                        }, 300);

                        handled = true;
                    }
                }

                return handled;
            });

            // selectedAnswersAdapter is set only by setDataFromSelectedEntities above. With no
            // stored answers the screen opens on the entity list with focus in the search box;
            // otherwise it opens on the answers.
            if (selectedAnswersAdapter.getContent().size() == 0) {
                listEntities.setVisibility(View.VISIBLE);
                listSelectedEntities.setVisibility(View.GONE);

                searchInput.requestFocus();
            } else {
                listEntities.setVisibility(View.GONE);
                listSelectedEntities.setVisibility(View.VISIBLE);
            }
        } else {
            listEntities.setVisibility(View.VISIBLE);
            listSelectedEntities.setVisibility(View.GONE);
        }

        return view;
    }

    @SuppressLint("NewApi")
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Subscription subscription = new SearchObservable(searchInput)
                .subscribe(text -> {
                    // Checked positions index into the adapter's current list, so they are cleared
                    // before that list is replaced; otherwise a stale position would point at a
                    // different entity.
                    listEntities.clearChoices();

                    List<HashMap<String, String>> content;
                    // Empty text restores the base list, which leaves out already-selected
                    // entities when duplicates are not allowed. Any other text goes through
                    // searchContent, which picks the same base itself.
                    if (isLoopQuestion() && isEntityAvoidDuplicateSelection()) {
                        if (text.isEmpty()) {
                            content = getFilteredContent();
                        } else {
                            content = searchContent(text);
                        }
                    } else {
                        if (text.isEmpty()) {
                            content = allContent;
                        } else {
                            content = searchContent(text);
                        }
                    }

                    entityAdapter.setContent(content);
                }, throwable -> {
                    logger.crashlytics(throwable);
                    logger.e("Error setting content of entity adapter", throwable);
                });
        // The subscription is handed to the inherited compositeSubscription, not kept by this
        // fragment.
        compositeSubscription.add(subscription);

        if (isLoopQuestion()) {
            searchInput.requestFocus();
            searchInput.setHint(i18N.get("survey.search.list"));
            // On loop questions the search box gets a search icon on the left and an add icon on
            // the right; the touch listener in onCreateView treats touches on the right edge as
            // leaving the search.
            searchInput.setCompoundDrawablesWithIntrinsicBounds(R.drawable.search, 0, R.drawable.add, 0);

            // A plain click on the search box switches back from the answers list to the entity
            // list.
            searchInput.setOnClickListener(v -> {
                listEntities.setVisibility(View.VISIBLE);
                listSelectedEntities.setVisibility(View.GONE);
            });
        }
    }

    private void setParentQuestionTitle() throws MonetException {
        // The parent title is shown only for sub-questions whose parent has a non-null
        // description; otherwise its visibility stays as the layout sets it.
        if (getSurveyQuestion().isSubQuestion()) {
            String parentQuestionDescription = surveyService.getParentQuestionDescription(getSurveyQuestion().getSurveyParentQuestionID());
            if (parentQuestionDescription != null) {
                parentQuestionTitle.setText(parentQuestionDescription);
                parentQuestionTitle.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void fillBodyQuestion(LinearLayout LL_Body) {

    }

    @SuppressLint("NewApi")
    @Override
    protected boolean hasAnswer() {
        // Before onCreateView has run, listEntities is null and this reports no answer.
        return listEntities != null && listEntities.getCheckedItemPositions().size() > 0;
    }

    @SuppressLint("NewApi")
    @Override
    protected SurveyAnswer[] getAnswer() {
        SurveyAnswer answer = new SurveyAnswer();

        try {
            // The checked position indexes the adapter's current content, which may be a filtered
            // or searched list, so it picks the row the user actually sees.
            @SuppressWarnings("SuspiciousMethodCalls") HashMap<String, String> entity = entityAdapter.getContent().get(this.listEntities.getCheckedItemPosition());
            // The handler's description fills both the answered value and the entity description.
            answer.setValueAnswered(entitySurveyFragmentHandler.getEntityDescription(entity));
            answer.setEntityObjectDescription(entitySurveyFragmentHandler.getEntityDescription(entity));
            // The "id" string is parsed as a double and truncated, so "42.0" and "42" both give
            // entity id 42.
            Double entityId = Double.valueOf(entity.get("id"));
            answer.setEntityObjectId(entityId.intValue());
            applyParentInfo(answer);
        } catch (MonetException e) {
            // On failure the partly filled answer is still returned after the error dialog.
            logger.e("GM_SURVEY", "Error answering question", e);
            dialogUtil.getErrorDialogBuilder().show(getActivity(), null);
        }

        return new SurveyAnswer[]{answer};
    }

    @Override
    protected void setDefaultAnswerOnScreen() {

    }

    private List<HashMap<String, String>> getAllContent() {
        String restrictionResult = getSurveyQuestion().getRestrictionResult();
        List<HashMap<String, String>> content = new ArrayList<>();

        // The question's restriction result is turned by the handler into entity objects, and each
        // is flattened into a string-to-string map with a null second argument.
        List<HashMap<String, Object>> entityMapping = entitySurveyFragmentHandler.getEntityMapping(restrictionResult);
        for (HashMap<String, Object> entityObject : entityMapping) {
            HashMap<String, String> flatEntity = entitySurveyFragmentHandler.flatten(entityObject, null);
            content.add(flatEntity);
        }

        return content;
    }

    /**
     * Keeps the entities whose identifier is not in the question's selected set, in their original
     * order; a new list is built on each call.
     */
    private List<HashMap<String, String>> getFilteredContent() {
        List<HashMap<String, String>> content = new ArrayList<>();

        for (HashMap<String, String> item : allContent) {
            if (!isSelectedEntity(item)) {
                content.add(item);
            }
        }

        return content;
    }

    private List<HashMap<String, String>> searchContent(String filter) {
        List<HashMap<String, String>> content;
        // The base list follows the same rule as setDataFromEntities: filtered only for loop
        // questions that avoid duplicate selection.
        if (isLoopQuestion()) {
            if (isEntityAvoidDuplicateSelection()) {
                content = getFilteredContent();
            } else {
                content = allContent;
            }
        } else {
            content = allContent;
        }

        List<HashMap<String, String>> searchResult = new ArrayList<>();

        // Matching is a case-insensitive substring test on every value of a row. For example,
        // filter "Ana" matches a row holding "Banana", and the break adds that row only once even
        // if several values match.
        String filterInLowerCase = filter.toLowerCase();
        for (HashMap<String, String> row : content) {
            for (Map.Entry<String, String> entry : row.entrySet()) {
                if (entry.getValue().toLowerCase().contains(filterInLowerCase)) {
                    searchResult.add(row);
                    break;
                }
            }
        }

        return searchResult;
    }

    @SuppressLint("NewApi")
    @Override
    public void answerQuestion() {
        // The checked entity is recorded as selected only while answered is false and the answer
        // is present and valid, before the base class handles the answer.
        if (isLoopQuestion() && isEntityAvoidDuplicateSelection() && !answered && hasAnswer() && isValid()) {
            @SuppressWarnings("SuspiciousMethodCalls") HashMap<String, String> entity = entityAdapter.getContent().get(this.listEntities.getCheckedItemPosition());
            addSelectedEntity(entity);
        }

        super.answerQuestion();
    }

    /**
     * Chooses the list shown first and attaches the adapter; for loop questions without duplicate
     * avoidance, and for all other questions, the full list is used.
     */
    private void setDataFromEntities() {
        List<HashMap<String, String>> content;
        if (isLoopQuestion()) {
            if (isEntityAvoidDuplicateSelection()) {
                content = getFilteredContent();
            } else {
                content = allContent;
            }
        } else {
            content = allContent;
        }

        entityAdapter.setContent(content);
        listEntities.setAdapter(entityAdapter);
    }

    /**
     * Loads the pairs of answers already stored for this entity question; the delete handler uses
     * the first answer of a pair.
     */
    private void setDataFromSelectedEntities() throws MonetException {
        selectedAnswersAdapter = new SelectedAnswersAdapter(getActivity());

        List<Pair<SurveyAnswer, SurveyAnswer>> surveyAnswers = surveyService.getAnswersFromEntitySurveyQuestion(getSurveyQuestion());

        selectedAnswersAdapter.setContent(surveyAnswers);

        listSelectedEntities.setAdapter(selectedAnswersAdapter);
    }

    /**
     * Selected identifiers are stored as one ";"-joined string. For example, "a;b" plus "c"
     * becomes "a;b;c", and with no string yet the identifier alone is stored. No duplicate check
     * is made here.
     */
    private void addSelectedEntity(HashMap<String, String> item) {
        String identifier = entitySurveyFragmentHandler.getEntityIdentifier(item);

        String selectedEntities = getSurveyQuestion().getSelectedEntities();

        if (selectedEntities == null) {
            getSurveyQuestion().setSelectedEntities(identifier);
        } else {
            String[] array = selectedEntities.split(";");

            String[] newArray = new String[array.length + 1];
            for (int i = 0; i < array.length; i++) {
                newArray[i] = array[i];
            }

            newArray[newArray.length - 1] = identifier;

            getSurveyQuestion().setSelectedEntities(TextUtils.join(";", newArray));
        }

        // The changed question is saved after each add.
        updateSurveyQuestion();
    }

    private void deleteSelectedEntity(HashMap<String, String> item) {
        if (item == null) {
            logger.e("GM_SURVEY", "Item is null in deleteSelectedEntity");
        } else {
            String identifier = entitySurveyFragmentHandler.getEntityIdentifier(item);

            String selectedEntities = getSurveyQuestion().getSelectedEntities();

            if (selectedEntities != null) {
                String[] split = selectedEntities.split(";");

                // A single stored identifier is cleared to null when it matches, so a later add
                // starts a fresh string.
                if (split.length == 1) {
                    if (split[0].equals(identifier)) {
                        getSurveyQuestion().setSelectedEntities(null);
                    } else {
                        logger.w("GM_SURVEY", "Item \"" + item.toString() + "\" not found");
                    }
                } else if (split.length > 0) {
                    // The new array is one shorter and the matching entry is skipped: "a;b;c"
                    // minus "b" gives "a;c". The i < length guard stops an unmatched last entry
                    // from overflowing; for "a;b" minus "x", only "a" is copied, found stays false
                    // and the string is left unchanged.
                    String[] newArray = new String[split.length - 1];

                    boolean found = false;

                    int i = 0;
                    for (String selected : split) {
                        if (selected.equals(identifier)) {
                            found = true;
                        } else if (i < newArray.length) {
                            newArray[i] = selected;
                            i++;
                        }
                    }

                    if (found) {
                        getSurveyQuestion().setSelectedEntities(TextUtils.join(";", newArray));
                    } else {
                        logger.w("GM_SURVEY", "Item \"" + item.toString() + "\" not found");
                    }
                }
            }

            // The question is saved even when the identifier was not found.
            updateSurveyQuestion();
        }
    }

    private boolean isSelectedEntity(HashMap<String, String> item) {
        String identifier = entitySurveyFragmentHandler.getEntityIdentifier(item);

        String selectedEntities = getSurveyQuestion().getSelectedEntities();

        if (selectedEntities != null) {
            // Whole tokens are compared, so identifier "1" does not match a stored "12".
            String[] split = selectedEntities.split(";");

            for (String selected : split) {
                if (selected.equals(identifier)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Uses the same double-then-truncate id parsing as getAnswer and returns null when no entity
     * in allContent has that id.
     */
    private HashMap<String, String> findItem(int answerObjectId) {
        for (HashMap<String, String> entity : allContent) {
            Double id = Double.valueOf(entity.get("id"));
            if (id.intValue() == answerObjectId) {
                return entity;
            }
        }

        return null;
    }

    /**
     * Save failures are only logged, so the selected-entities string changed in memory is kept
     * even when storing it fails.
     */
    private void updateSurveyQuestion() {
        try {
            surveyService.updateSurveyQuestion(getSurveyQuestion());
        } catch (MonetException e) {
            logger.e("GM_SURVEY", "Error trying update survey question", e);
        }
    }

    private boolean isLoopQuestion() {
        Boolean loopQuestion = getSurveyQuestion().getLoopQuestion();

        // A null flag counts as false, and likewise for the duplicate-avoidance flag below.
        return loopQuestion != null && loopQuestion;
    }

    private boolean isEntityAvoidDuplicateSelection() {
        Boolean entityAvoidDuplicateSelection = getSurveyQuestion().getEntityAvoidDuplicateSelection();

        return entityAvoidDuplicateSelection != null && entityAvoidDuplicateSelection;
    }
}

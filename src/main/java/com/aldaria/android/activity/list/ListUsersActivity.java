/*
 * Lists the other users, filters them by name from an action-bar search field, and opens a chat
 * with the tapped user. onResume reloads the full list through loadList. Typing waits until the
 * user pauses before starting ListUserTask. Clearing the field cancels any running search and
 * reloads the full list. Search results are shown in place of currentUsers, and closing the search
 * view restores the list loaded last. Tapping a row stores that user through the service and opens
 * ChatActivity with the user id.
 */
package com.aldaria.android.activity.list;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.SearchView;
import com.google.inject.Inject;
import com.aldaria.android.R;
import com.aldaria.android.activity.ChatActivity;
import com.aldaria.android.activity.base.BaseActivity;
import com.aldaria.android.adapter.NewContactsAdapter;
import com.aldaria.android.constant.BundleHelper;
import com.aldaria.driver.core.domain.Driver;
import com.aldaria.driver.core.domain.Session;
import com.aldaria.driver.core.domain.User;
import com.aldaria.driver.core.domain.UserMessage;
import com.aldaria.driver.core.service.UserService;
import com.aldaria.driver.core.util.CollectionUtil;
import com.solberen.webclient.exception.MonetException;

import java.util.ArrayList;
import java.util.List;

import roboguice.inject.ContentView;
import roboguice.inject.InjectView;
import roboguice.util.Ln;

@ContentView(R.layout.activity_list_people)
public class ListUsersActivity extends BaseActivity {

  @Inject
  UserService userService;
  @Inject
  NewContactsAdapter adapter;
  @Inject
  InputMethodManager imm;
  @Inject
  InputMethodManager inputMethodManager;

  @InjectView(R.id.list)
  ListView listView;
  @InjectView(R.id.progress)
  ProgressBar progressBar;
  @InjectView(android.R.id.empty)
  TextView textView;

  /**
   * Bound to the main looper so that the delayed search runnable runs on the UI thread, where
   * beginSearch can start an AsyncTask.
   */
  private Handler mainThreadHandler = new Handler(Looper.getMainLooper());
  private ApplySearchRunnable applySearchRunnable;

  /**
   * The last full list from loadList, which the close listener shows again after a search.
   */
  private List<User> currentUsers;

  private ListUserTask searchForUsersTask;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    textView.setText(i18N.get("message.users.empty"));
    getSupportActionBar().setDisplayShowTitleEnabled(false);
    listView.setOnItemClickListener(onItemClickListener);
    listView.setEmptyView(textView);
  }

  @Override
  protected void onPause() {
    super.onPause();
    hideSoftKeyboard();
  }

  /**
   * Incoming messages are ignored on this screen.
   */
  @Override
  protected void onMessageReceived(UserMessage message) {

  }

  public void setLoading(boolean loading) {
    if (loading) {
      progressBar.setVisibility(View.VISIBLE);
    } else {
      progressBar.setVisibility(View.GONE);
    }
  }

  public void setListVisibility(boolean visible) {
    if (visible) {
      listView.setVisibility(View.VISIBLE);
    } else {
      listView.setVisibility(View.GONE);
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    loadList();
  }

  /**
   * Loads synchronously on the calling thread. On a MonetException the error is only logged, and
   * the adapter keeps its previous content.
   */
  public void loadList() {
    try {
      currentUsers = userService.listUsersWithoutSelf();
      adapter.setContent(currentUsers);
      listView.setAdapter(adapter);
    } catch (MonetException e) {
      Ln.e(e, "Error on trying to get users without the current users");
    }
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {

    getSupportActionBar().removeAllTabs();

    SearchView searchView = new SearchView(getSupportActionBar().getThemedContext());

    searchView.setQueryHint(i18N.get("contacts.search.hint"));
    searchView.setOnQueryTextListener(onQueryTextListener);
    searchView.setOnCloseListener(onCloseListener);
    searchView.setFocusable(true);
    searchView.setIconifiedByDefault(false);
    searchView.requestFocusFromTouch();
    searchView.requestFocus();
    // Forces the soft keyboard open so that the focused search field can be typed into right away;
    // onPause hides it again.
    imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    menu.add(i18N.get("contacts.search"))
        .setActionView(searchView)
        .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

    return true;
  }

  /**
   * Wraps the text in percent signs before passing it as the name criteria, so "ann" is sent as
   * "%ann%". Any task still running is cancelled first, so a late result from an older query
   * cannot replace the newer one.
   */
  private void beginSearch(String filterText) {
    User searchCriteria = new User();
    searchCriteria.setName("%" + filterText + "%");

    if (searchForUsersTask != null && searchForUsersTask.getStatus() == AsyncTask.Status.RUNNING) {
      searchForUsersTask.cancel(true);
    }

    searchForUsersTask = new ListUserTask();
    searchForUsersTask.execute(searchCriteria);
  }

  /**
   * Filters on a copy, so the caller's list is never changed. The loop stops after the first
   * match, because removing during a for-each and then going on would throw
   * ConcurrentModificationException. Only the first entry whose id equals the driver's id is
   * removed.
   */
  private List<User> removeCurrentUserFromList(List<User> list) {
    Driver driver = Session.getSession().getDriver();
    List<User> resultList = new ArrayList<User>(list);
    for (User result : resultList) {
      if (result.getId().equals(driver.getId())) {
        resultList.remove(result);
        break;
      }
    }
    return resultList;
  }

  private void hideSoftKeyboard() {
    if (getCurrentFocus() != null) {
      inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
    }
  }

  /**
   * A single instance is reused. Its search field is overwritten on each keystroke, so the posted
   * run always searches the latest text.
   */
  private class ApplySearchRunnable implements Runnable {
    String search;

    @Override
    public void run() {
      beginSearch(search);
    }
  }

  private final AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
      try {
        User user = adapter.getItem(position);
        // The user is saved locally before the chat opens. If that fails, the error is logged, and
        // no chat is started.
        userService.createOrUpdate(user);
        Intent intent = new Intent(ListUsersActivity.this, ChatActivity.class);
        intent.putExtra(BundleHelper.ID.getValue(), user.getId());
        startActivity(intent);
      } catch (MonetException e) {
        Ln.e(e);
      }
    }
  };

  private final SearchView.OnQueryTextListener onQueryTextListener = new SearchView.OnQueryTextListener() {
    @Override
    public boolean onQueryTextSubmit(String query) {
      String sanitizedQuery = query.trim();
      boolean handled = false;

      // Blank or whitespace-only submissions are left unhandled, so the SearchView applies its
      // default behaviour.
      if (TextUtils.isEmpty(sanitizedQuery)) {
        handled = false;
      } else {
        beginSearch(query);
        handled = true;
      }
      return handled;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
      String sanitizedQueryText = newText.trim();
      boolean handled = false;

      // Removing the pending callback restarts the delay on every change. For example, typing "ab"
      // and then "abc" within 750 ms runs only one search, for "abc".
      if (applySearchRunnable != null) {
        mainThreadHandler.removeCallbacks(applySearchRunnable);
      } else {
        applySearchRunnable = new ApplySearchRunnable();
      }

      // An emptied field cancels the running search and restores the full list right away instead
      // of waiting for the delay.
      if (TextUtils.isEmpty(sanitizedQueryText)) {

        if (searchForUsersTask != null
            && searchForUsersTask.getStatus() == AsyncTask.Status.RUNNING) {
          searchForUsersTask.cancel(true);
        }

        loadList();
        setLoading(false);
      } else {
        applySearchRunnable.search = sanitizedQueryText;

        // Debounce typing before starting a search
        mainThreadHandler.postDelayed(applySearchRunnable, 750);
        handled = true;
      }

      return handled;
    }
  };

  /**
   * Restores currentUsers and returns true, which marks the close as handled.
   */
  private final SearchView.OnCloseListener onCloseListener = new SearchView.OnCloseListener() {
    @Override
    public boolean onClose() {
      adapter.setContent(currentUsers);
      listView.setAdapter(adapter);
      return true;
    }
  };

  /**
   * Hides the list and shows the progress bar while the query runs, then reverses both on
   * completion or cancellation.
   */
  private class ListUserTask extends AsyncTask<User, Void, List<User>> {

    @Override
    protected void onPreExecute() {
      setListVisibility(false);
      setLoading(true);
    }

    @Override
    protected List<User> doInBackground(User... user) {
      List<User> returnList = null;
      try {
        List<User> list = userService.retrieveUsersByCriteria(user[0]);
        // If the query throws, returnList stays null, and onPostExecute treats that like an empty
        // result.
        returnList = removeCurrentUserFromList(list);
      } catch (MonetException e) {
        Ln.e(e, "Could not find users");
      }
      return returnList;
    }

    @Override
    protected void onPostExecute(List<User> result) {
      setLoading(false);
      setListVisibility(true);
      // Null and empty results both detach the adapter, so the list's empty view is shown instead
      // of stale rows.
      if (CollectionUtil.isEmpty(result)) {
        listView.setAdapter(null);
      } else {
        adapter.setContent(result);
        listView.setAdapter(adapter);
      }
    }

    @Override
    protected void onCancelled() {
      setLoading(false);
      setListVisibility(true);
      super.onCancelled();
    }
  }
}

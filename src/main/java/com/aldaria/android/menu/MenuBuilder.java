/*
 * Fills an ActionBarSherlock menu from the actions MenuService returns for a view and state. build
 * puts actions straight on the action bar while the menu holds fewer items than the view's limit:
 * 4 for STOP_LIST and SURVEY, 3 otherwise. After that, actions go into one overflow submenu with
 * id -1, which is created only when first needed; SUB_MENU actions always go there. Titles come
 * from I18N, falling back to an alternative resource, and icons are chosen for the wood or asphalt
 * theme. getAction maps a clicked item id back to a UIAction and treats -1 as the overflow entry.
 */
package com.aldaria.android.menu;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.aldaria.android.R;
import com.aldaria.android.domain.UIAction;
import com.aldaria.android.service.MenuService;
import com.aldaria.driver.core.domain.MobileUIAction;
import com.aldaria.driver.core.domain.UIActionType;
import com.aldaria.driver.core.domain.UIKey;
import com.aldaria.driver.core.domain.UIState;
import com.aldaria.driver.core.i18n.I18N;
import com.aldaria.driver.core.logger.Logger;
import com.aldaria.driver.core.service.GlobalConfigurationService;

import java.util.List;

@Singleton
public class MenuBuilder {

	@Inject
	Logger logger;
	@Inject
	GlobalConfigurationService globalConfigurationService;
	@Inject
	MenuService menuService;
	@Inject
	I18N i18N;

	public boolean build(Menu menu, UIKey targetView, UIState stateView, int themeID,
                         List<UIAction> exclusionList) {
		List<MobileUIAction> list = menuService.retrieveActions(targetView, stateView);
		SubMenu subMenu = null;
		MenuItem item;

		// Returns false without touching the menu when there are no actions.
		if (list == null || list.isEmpty()) {
			return false;
		}

		for (MobileUIAction action : list) {

            // Skips the camera action when FTP is not available, and any action whose key matches
            // an exclusion entry. exclusionList must be non-null because isInExclusionList
            // iterates it.
            if((action.getKey().equals(UIAction.CAMERA.getValue()) && !globalConfigurationService.isFtpAvailable()) ||
                    isInExclusionList(action, exclusionList)){
                continue;
            }


			// menu.size() includes the submenu's own entry once it exists. With a limit of 3 and
			// five plain actions, three go on the bar, the fourth creates the submenu and goes
			// into it, and the fifth follows. If the first action is SUB_MENU, only two plain
			// actions fit on the bar.
			if (menu.size() < getMenuSize(targetView) && !UIActionType.SUB_MENU.getValue().equals(action.getActionType())) {

				// The action's id becomes the item id, which getAction later resolves through
				// menuService; actionOrder sets the item's position.
				item = menu.add(Menu.NONE, action.getId().intValue(), action.getActionOrder().intValue(), getMenuResource(action));
				item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

			} else {
				if (subMenu == null) {
					subMenu = createSubMenu(menu, themeID);
				}
				item = subMenu.add(Menu.NONE, action.getId().intValue(), action.getActionOrder().intValue(), getMenuResource(action));
				item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
			}

			// Items whose key matches no UIAction are left without an icon.
			setIcon(item, action, themeID);
		}

		return true;
	}

    private boolean isInExclusionList(MobileUIAction action, List<UIAction> exclusionList) {
        for (UIAction uiAction : exclusionList) {
            if(uiAction.getValue().equals(action.getKey())){
                return true;
            }
        }
        return false;
    }

    private String getMenuResource(MobileUIAction mobileUIAction) {
		String res = i18N.get(mobileUIAction.getDescription());
		// A translation equal to the description is taken to mean no translation exists; the
		// alternative resource is used then, if there is one.
		if (res.equals(mobileUIAction.getDescription()) && mobileUIAction.getAlternativeResource() != null) {
			res = mobileUIAction.getAlternativeResource();
		}
		return res;
	}

	private int getMenuSize(UIKey targetView) {
        if (targetView.equals(UIKey.STOP_LIST) || targetView.equals(UIKey.SURVEY)) {
            return 4;
        } else {
            return 3;
        }
	}

	private SubMenu createSubMenu(Menu menu, int themeID) {
		// The id -1 here is what getAction checks to recognise the overflow entry; order 5 sets
		// its position among the items.
		SubMenu subMenu = menu.addSubMenu(Menu.NONE, -1, 5, i18N.get("general.submenu"));
		subMenu.getItem().setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

		if (isWood(themeID)) {
			subMenu.setIcon(R.drawable.ic_action_more_dark);
		} else {
			subMenu.setIcon(R.drawable.ic_action_more);
		}
		return subMenu;
	}

	private void setIcon(MenuItem item, MobileUIAction action, int themeID) {
		Integer res = getDrawable(themeID, action);
		if (res != null) {
			item.setIcon(res.intValue());
		}
	}

	public UIAction getAction(int itemID) {

		// -1 is the overflow submenu's own item, which maps to no action.
		if (itemID == -1) {
			logger.d("MenuAction - More");
			return null;
		}

		logger.d("MenuAction ID - " + itemID);

		MobileUIAction action = menuService.getAction(itemID);
		if (action != null) {
			logger.d("MenuAction - " + action.getKey());
			return UIAction.fromValue(action.getKey());
		}

		return null;
	}

	public Integer getDrawable(int themeID, MobileUIAction action) {

		UIAction uiAction = UIAction.fromValue(action.getKey());
		Integer id = null;
		if (uiAction == null) {
			logger.w("No menu action found");
		} else {
			// Picks the wood or asphalt drawable of the matching UIAction, depending on the theme.
			id = isWood(themeID) ? uiAction.getWoodDrawable() : uiAction.getAsphaltDrawable();
		}

		return id;
	}

	private boolean isWood(int themeID) {
		// Both wood styles count as wood; every other theme id gets the asphalt icons.
		return R.style.AppBaseThemeWood == themeID || R.style.AppThemeWood == themeID;
	}

}

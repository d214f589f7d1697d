/*
 * Adds an empty setCategory hook that category page subclasses override.
 */
package com.velbeno.alpha.ningxia.ui.fragemnt;

import com.velbeno.alpha.ningxia.model.CategoryDO;

public class CategoryBaseFragment extends BaseFragment {
    public void setCategory(CategoryDO category) {

    }
}

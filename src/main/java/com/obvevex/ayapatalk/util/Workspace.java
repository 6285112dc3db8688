/*
 * Process-wide singleton holding one shared CommonBean. getInstance is synchronized on the class,
 * so concurrent first calls still create a single instance, and construction runs initialize to
 * install a fresh CommonBean. Calling initialize again later replaces that bean for every holder
 * of the instance.
 */
package com.obvevex.ayapatalk.util;

import com.obvevex.ayapatalk.model.CommonBean;

public class Workspace {
    private static Workspace instance = null;

    private Workspace()
    {
        initialize();
    }
    public static synchronized Workspace getInstance()
    {
        if (instance == null)
        {
            instance = new Workspace();
        }

        return instance;
    }

    public void initialize()
    {
        setDtoCommon(new CommonBean());
    }

    private CommonBean dtoCommon;

    public CommonBean getDtoCommon() {
        return dtoCommon;
    }

    public void setDtoCommon(CommonBean dtoCommon) {
        this.dtoCommon = dtoCommon;
    }
}

/*
 * HttpResult response wrapping one Recipe object as its data payload, read and set directly.
 */
package com.renvitia.inticaremr.result;

import com.renvitia.inticaremr.bean.Recipe;
import com.renvitia.inticaremr.http.base.HttpResult;

public class RecipeResult extends HttpResult {

    private Recipe data;

    public Recipe getData() {
        return data;
    }

    public void setData(Recipe data) {
        this.data = data;
    }

}

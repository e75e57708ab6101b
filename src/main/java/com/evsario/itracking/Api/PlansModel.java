/*
 * Wraps a list of PlanModel entries and serializes it to JSON, with the list starting empty rather
 * than null.
 */
package com.evsario.itracking.Api;

import com.evsario.itracking.Utility.JsonUtility;

import java.util.ArrayList;
import java.util.List;

public class PlansModel {

    public List<PlanModel> plans;

    public PlansModel() {
        this.plans = new ArrayList<>();
    }

    public List<PlanModel> getPlans() {
        return plans;
    }

    public String toJsonString() {
        return new JsonUtility<PlansModel>().objToJson(this);
    }

}

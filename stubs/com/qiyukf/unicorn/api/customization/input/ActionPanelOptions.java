/** Stand-in for the QiYu customer-service SDK (not served): action ("+") panel settings holder. */
package com.qiyukf.unicorn.api.customization.input;

import com.qiyukf.unicorn.api.customization.action.BaseAction;

import java.util.List;

public class ActionPanelOptions {
    public int backgroundColor;
    public List<BaseAction> actionList;
}

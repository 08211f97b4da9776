/** Stand-in for the QiYu customer-service SDK (not served): input panel settings holder. */
package com.qiyukf.unicorn.api.customization.input;

public class InputPanelOptions {
    public boolean showActionPanel;
    public ActionPanelOptions actionPanelOptions;
}

package bellero.kacper.MyRemoteDesktop;

/**
 * An action the host offers (C_A). Its id is the menu item id, its code is sent back with P_A.
 */
public class CustomAction {
    private String name;
    private String code;
    private boolean widgetEnable;
    private int id;

    public CustomAction(String name, String code, boolean widgetEnable, int id) {
        this.name = name;
        this.code = code;
        this.widgetEnable = widgetEnable;
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }

    public int getId() {
        return id;
    }
}

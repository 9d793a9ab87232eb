/*
 * Cell contract the lucky panel drives: the panel moves focus between cells and sets their labels.
 */
package vpn.master.unblock.proxy.vpnmaster.widgets;

/**
 * One cell of the lucky panel: the focus overlay, the label and the icon.
 */
public interface ItemView {

    void setFocus(boolean focus);

    void setText(String text);

    void setImage(int ResourceID);
}

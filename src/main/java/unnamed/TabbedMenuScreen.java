/*
 * Tab screen with two pages, backpack and mail, built on TabScreen and registered with
 * PanelRegistry when getInstance first creates it. loadData ignores its stream: it opens screen
 * 44, makes the mail page current and then sends the show request.
 */
package unnamed;

import java.io.DataInputStream;

public class TabbedMenuScreen extends TabScreen
{

    public TabbedMenuScreen()
    {
        backpackPage = new BackpackPage();
        mailPage = new MailPage();
    }

    public static TabbedMenuScreen getInstance()
    {
        if(instance == null)
        {
            instance = new TabbedMenuScreen();
            instance.initialize();
        }
        return instance;
    }

    @Override
    public void loadData(DataInputStream input)
    {
        GameClient.instance.openScreen(getId());
        // currentIndex comes from mailPage's position in panels, which initialize must have
        // filled; otherwise indexOf gives -1.
        currentIndex = panels.indexOf(mailPage);
        currentPanel = mailPage;
        mailPage.onSelect();
        onShow();
    }

    @Override
    public int getId()
    {
        return 44;
    }

    /**
     * Runs once from getInstance; calling it again would add both pages to panels a second time.
     */
    @Override
    public void initialize()
    {
        PanelRegistry.registerListener(this);
        panels.addElement(backpackPage);
        panels.addElement(mailPage);
    }

    @Override
    public void draw()
    {
        super.draw();
        UiHelper.drawBackButton();
    }

    @Override
    public void onShow()
    {
        GameClient.netConnection.handleRequest(GameClient.netConnection, "S:12210&0");
    }

    private static TabbedMenuScreen instance = null;
    private BackpackPage backpackPage;
    private MailPage mailPage;

}

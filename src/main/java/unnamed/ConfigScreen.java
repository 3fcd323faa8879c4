/*
 * Holds one lazily created config panel. It reads its layout from a stream, registers itself under
 * the id it read, lays itself out and sends a command to the game client. Calling reset removes it
 * from the registry again.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public class ConfigScreen extends BonusPanel {
    private static ConfigScreen instance;

    public ConfigScreen() {
        super("", 0);
    }

    /**
     * initialize runs only once, right after the instance is constructed on the first call.
     */
    public static ConfigScreen getInstance() {
        if (instance == null) {
            instance = new ConfigScreen();
            instance.initialize();
        }
        return instance;
    }

    @Override
    public void reset() {
        super.reset();
        // The screen removes itself from the registry after every reset.
        PanelRegistry.unregister(this);
    }

    @Override
    public void loadData(DataInputStream stream) throws IOException {
        // The superclass consumes its bytes first, so the reads below must keep this exact order
        // to line up with the stream.
        super.loadData(stream);
        this.panelId = stream.readShort();
        this.title = stream.readUTF();
        this.x = stream.readShort();
        this.y = stream.readShort();
        this.width = stream.readShort();
        this.height = stream.readShort();
        this.rowHeight = stream.readShort();
        // A flag byte counts as true only when it equals 1, so a byte of 2 reads as false.
        this.listEnabled = stream.readByte() == 1;
        this.visible = stream.readByte() == 1;
        this.wideLayout = stream.readByte() == 1;
        this.compact = stream.readByte() == 1;
        this.selectOnRelease = stream.readByte() == 1;
        this.hasTitle = true;
        this.columns = 1;
        // Registration needs the panelId read above, and layout is computed before onShow fires.
        PanelRegistry.register(this.panelId, this);
        this.computeLayout();
        this.updateLayout();
        this.onShow();
    }

    @Override
    public void onShow() {
        GameClient.instance.sendCommand(352);
    }
}

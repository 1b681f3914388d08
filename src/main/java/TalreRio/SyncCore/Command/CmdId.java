package TalreRio.SyncCore.Command;

public class CmdId {

    /**
     * Static, so every CmdId instance shares and advances one counter; next increments and then
     * returns, giving 1 right after reset.
     */
    private static int value = 0;

    public void setValue(int id) {
        value = id;
    }

    public int getValue() {
        return value;
    }

    public void increment() {
        value++;
    }

    public int next() {
        increment();
        return value;
    }

    public void reset() {
        value = 0;
    }

}

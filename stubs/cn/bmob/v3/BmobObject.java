package cn.bmob.v3;

/**
 * Stand-in for the Bmob SDK's row object: subclasses name the table, their fields are the columns.
 */
public class BmobObject {
    private String objectId;

    public String getObjectId() {
        return objectId;
    }
}

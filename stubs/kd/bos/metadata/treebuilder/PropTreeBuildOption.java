/*
 * Stand-in for the platform's field tree options: whether entry fields carry their entry as a key
 * prefix.
 */
package kd.bos.metadata.treebuilder;

public class PropTreeBuildOption {
    private boolean includeEntryEntityAsKeyPrefix;

    public boolean isIncludeEntryEntityAsKeyPrefix() {
        return includeEntryEntityAsKeyPrefix;
    }

    public void setIncludeEntryEntityAsKeyPrefix(boolean includeEntryEntityAsKeyPrefix) {
        this.includeEntryEntityAsKeyPrefix = includeEntryEntityAsKeyPrefix;
    }
}

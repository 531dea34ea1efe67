/*
 * Stand-in for the platform's tree node: id, text, child nodes and whether it is shown opened.
 */
package kd.bos.entity.tree;

import java.util.ArrayList;
import java.util.List;

public class TreeNode {
    private final List<TreeNode> children = new ArrayList<>();
    private String id;
    private String text;
    private boolean opened;

    public TreeNode() {
    }

    public TreeNode(String id, String text) {
        this.id = id;
        this.text = text;
    }

    public String getId() {
        return id;
    }

    public String getText() {
        return text;
    }

    public List<TreeNode> getChildren() {
        return children;
    }

    public void addChild(TreeNode child) {
        children.add(child);
    }

    public boolean isOpened() {
        return opened;
    }

    public void setIsOpened(boolean opened) {
        this.opened = opened;
    }
}

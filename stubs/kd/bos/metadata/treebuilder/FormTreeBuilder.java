/*
 * Stand-in for the platform's field tree builder: one node an entity field, and under each entry a
 * node for each of its fields, keyed "entry.field" when the option asks for the prefix.
 */
package kd.bos.metadata.treebuilder;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.tree.TreeNode;

public class FormTreeBuilder {
    public static TreeNode buildDynamicPropertyTree(MainEntityType type, PropTreeBuildOption option) {
        TreeNode root = new TreeNode(type.getName(), type.getName());
        addFields(root, type, "", option);
        return root;
    }

    private static void addFields(TreeNode parent, DynamicObjectType type, String prefix, PropTreeBuildOption option) {
        for (DynamicProperty p : type.getProperties()) {
            TreeNode node = new TreeNode(prefix + p.getName(), p.getName());
            parent.addChild(node);
            if (p.getKind() == DynamicProperty.Kind.ENTRY) {
                addFields(node, p.getItemType(), option.isIncludeEntryEntityAsKeyPrefix() ? p.getName() + "." : "", option);
            }
        }
    }
}

/*
 * Mirrors a RecordingCriteria object as a Swing tree. The root holds the criteria, its children
 * hold the criterion groups, and each group's children hold its Joinable entries, with
 * RecordingAttributeCriterion entries as leaves. reload rebuilds the nodes below a node from those
 * objects and then fires the matching tree event, so callers change the criteria objects first and
 * call reload afterwards.
 */
package com.dorlatro.client.gui;

import com.dorlatro.client.db.search.RecordingAttributeCriterion;
import com.dorlatro.client.db.search.RecordingCriteria;
import com.dorlatro.client.db.search.RecordingCriterionGroup;
import com.dorlatro.search.Joinable;

import java.util.List;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

public class RecordingCriteriaTreeModel extends DefaultTreeModel {
  private static final long serialVersionUID = 5745082877755652889L;

  private DefaultMutableTreeNode rootNode;

  /**
   * Recursively discards and recreates the child nodes below node. The root's user object must be
   * a RecordingCriteria or the cast fails, and a Joinable that is neither a group nor a criterion
   * gets no children.
   */
  private void rebuild(TreeNode node) {
    DefaultMutableTreeNode dmtNode = (DefaultMutableTreeNode)node;
    Object userObject = dmtNode.getUserObject();
    if (userObject instanceof RecordingAttributeCriterion) {
      // do not create children for criterion (leaf)
      return;
    }
    if (dmtNode.isRoot()) {
      rootNode.removeAllChildren();
      RecordingCriteria criteria = (RecordingCriteria)userObject;
      List<RecordingCriterionGroup> rcgList = criteria.getCriterionGroupList();
      for (RecordingCriterionGroup group : rcgList) {
        DefaultMutableTreeNode groupNode = new DefaultMutableTreeNode(group);
        rootNode.add(groupNode);
        rebuild(groupNode);
      }
    }
    else if (userObject instanceof RecordingCriterionGroup) {
      dmtNode.removeAllChildren();
      RecordingCriterionGroup group = (RecordingCriterionGroup)userObject;
      List<Joinable> jList = group.getCriterionList();
      for (Joinable j : jList) {
        DefaultMutableTreeNode jNode = new DefaultMutableTreeNode(j);
        dmtNode.add(jNode);
        rebuild(jNode);
      }
    }
  }

  public RecordingCriteriaTreeModel(DefaultMutableTreeNode root) {
    super(root);
    this.rootNode = root;
  }

  public RecordingCriteria getCriteria() {
    return (rootNode == null ? null : (RecordingCriteria)rootNode.getUserObject());
  }

  public void setCriteria(RecordingCriteria criteria) {
    if (criteria == null) {
      throw new IllegalArgumentException("Specify criteria");
    }
    // Replacing the root's user object and reloading the root rebuilds the whole tree from the new
    // criteria.
    rootNode.setUserObject(criteria);
    reload(rootNode);
  }

  /**
   * Builds the path from the root to its first group; the root needs at least one child, because
   * getChildAt(0) throws otherwise.
   */
  public TreePath getDefaultSelectionTreePath() {
    DefaultMutableTreeNode rootNode = (DefaultMutableTreeNode)getRoot();
    DefaultMutableTreeNode firstChild = (DefaultMutableTreeNode)rootNode.getChildAt(0);
    Object[] oArray = new Object[]{rootNode, firstChild};
    return new TreePath(oArray);
  }

  /**
   * Root and group reloads change the child structure, so they fire nodeStructureChanged; a
   * criterion leaf keeps its shape and only fires nodeChanged for itself.
   */
  public void reload(TreeNode node) {
    rebuild(node);
    DefaultMutableTreeNode dmtNode = (DefaultMutableTreeNode)node;
    if (dmtNode.isRoot()) {
      nodeStructureChanged(dmtNode);
    }
    else {
      Object userObject = dmtNode.getUserObject();
      if (userObject instanceof RecordingCriterionGroup) {
        nodeStructureChanged(dmtNode);
      }
      else if (userObject instanceof RecordingAttributeCriterion) {
        nodeChanged(dmtNode);
      }
    }
  }
}

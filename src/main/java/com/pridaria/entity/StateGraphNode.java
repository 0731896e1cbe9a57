/*
 * One source status together with the statuses it may move to.
 */
package com.pridaria.entity;

public class StateGraphNode
{
  
  private IStatus mNode;
  private IStatus mFollowingNodes[];
  
  public StateGraphNode(IStatus node, IStatus followingNodes[])
  {
    mNode = node;
    mFollowingNodes = followingNodes;
  }
  
  public IStatus getNode()
  {
    return mNode;
  }
  
  public boolean isPossible(IStatus status)
  {
    // True when any follower equals the target by its own equals; a null list or a null target
    // gives false.
    if (mFollowingNodes != null && status != null)
      for (int i = 0; i < mFollowingNodes.length; i++)
        if (mFollowingNodes[i].equals(status))
          return true;
    
    return false;
  }
}

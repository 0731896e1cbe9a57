/*
 * Allowed status transitions, listed as one node per source status.
 */
package com.pridaria.entity;

public class StateGraph
{
  
  private StateGraphNode mNodes[];
  
  public StateGraph(StateGraphNode nodes[])
  {
    mNodes = nodes;
  }
  
  public boolean isPossible(IStatus from, IStatus to)
  {
    // Uses the first node whose status equals from; an unknown source or any null input allows
    // nothing.
    if (mNodes != null && from != null && to != null)
      for (int i = 0; i < mNodes.length; i++)
        if (mNodes[i].getNode().equals(from))
          return mNodes[i].isPossible(to);
    
    return false;
  }
}

/*
 * Extends LinkView so that cross links among a node's children are left out of the laid out
 * children and handed to crossLinkHandler instead. Visible positions count only the children that
 * are not cross links: getVisibleChildIndices, getVisibleChildLink and countVisibleChildren all
 * skip cross links. addCrossLinks registers both child and parent cross links, but only while
 * isWithinRadius holds. The radius comes from the tree in configure and can be replaced through
 * setVisibilityRadius.
 */
package com.taltarix.st;

class CrossLinkView extends LinkView 
{
  /**
   * Distance threshold for isWithinRadius; a distance equal to it does not count as within.
   */
  private double visibilityRadius;


  // Maps the given child indices to positions among the laid out children (not cross links)
  int[] getVisibleChildIndices( TreeNode node, int[] indices ) 
  {
    // Returning early also keeps indices[0] from being read on an empty array.
    if ( indices.length == 0 )
    {
      return indices;
    }

    Link link = node.link;

    int numVis = indices.length;
    int[] visIndices = new int[numVis];
    int count = 0;
    int found = 0;
    int vc = 0;

    int nc = linkAccess.getChildCount( link.getLinkChild() );
    Link l;

    for ( int i = 0; i < nc; i++ )
    {
      l = linkAccess.getChildLink( link.getLinkChild(), i );

      boolean isCrossLink = isCrossLink(l);

      if ( !isCrossLink )
      {
        vc++;
      }

      // Indices are matched in one pass over the children, so they must be ascending.
      if ( i == indices[count] )
      {
        count++;

        if ( !isCrossLink )
        {
          // Only children that are not cross links get a position. With isCrossLink [false,true,false]
          // and indices {0,1,2}, the result is {0,1}.
          visIndices[found++] = vc-1;
        }

        // Stops after the last index, which keeps indices[count] in bounds.
        if ( count >= numVis )
        {
          break;
        }
      }
    }

    int[] computedVisIndices = new int[found];
    System.arraycopy( visIndices, 0, computedVisIndices, 0, found );

    return computedVisIndices;
  }


  boolean isWithinRadius( TreeNode node ) 
  {
    // Flag bit 8 makes the node count as within radius whatever its distance.
    return ((node.flags&8)!=0) || 
      (crossLinkHandler.getDistance( node ) < visibilityRadius);
  }


  void setVisibilityRadius( double radius ) 
  {
    visibilityRadius = radius;
  }


  boolean isEnabled() 
  {
    return true;
  }


  void addCrossLinks( TreeNode node ) 
  {
    Link link = null;
    Object o = node.link.getLinkChild();
    TreeNode n = null;
    int nc = linkAccess.getChildCount( o );

    for ( int i = 0; i < nc; i++ )
    {
      link = linkAccess.getChildLink( o, i );

      if ( isCrossLink(link) )
      {
        // A null node means the cross link target has no node, so it is skipped.
        n = getNode( linkAccess.getLink( link.getLinkChild() ) );

        if ( n != null && isWithinRadius( node ) )
        {
          crossLinkHandler.addCrossLink( node, n, link );
        }
      }
    }

    int pc = tree.getParentCount( o );

    for ( int i = 0; i < pc; i++ )
    {
      link = tree.getParentLinkAt( o, i );

      if ( isCrossLink(link) )
      {
        n = getNode( linkAccess.getLink( link.getLinkParent() ) );

        // Parent links, like the child links above, are added only when this node is within radius.
        if ( n != null && isWithinRadius( node ) )
        {
          // Here this node is the target, so the order is reversed from the child case.
          crossLinkHandler.addCrossLink( n, node, link );
        }
      }
    }
  }


  Link getVisibleChildLink( Object o, int vi )
  {
    Link l;
    int i = 0;
    // With children [cross, plain, plain] and vi 1, vc goes -1, 0, 1 and the third child is
    // returned; vi must be below countVisibleChildren.
    int vc = -1;

    do
    {
      l = linkAccess.getChildLink( o, i++ );

      if ( !isCrossLink(l) )
      {
        vc++;
      }
    }
    while ( vc < vi );

    return l;
  }


  int countVisibleChildren( Link link )
  {
    Object o = link.getLinkChild();
    int nc = linkAccess.getChildCount( o );
    int vc = 0;

    for ( int i = 0; i < nc; i++ )
    {
      if ( !isCrossLink( linkAccess.getChildLink( o, i ) ) )
      {
        vc++;
      }
    }

    return vc;
  }


  void updateNodeState( TreeNode n )
  {
    super.updateNodeState( n );
  }


  void configure( StarTree t, ViewContext vc )
  {
    super.configure( t, vc );
    visibilityRadius = t.getCrossLinkVisibilityRadius();
  }
}

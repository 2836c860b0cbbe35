/*
 * Ordered list of Item backed by an untyped Vector; get casts each element back and throws for an
 * index outside 0 to size() - 1.
 */
package unnamed;

import java.util.Vector;

public class ItemList {
   public final Vector items = new Vector();

   public void add(Item item) {
      this.items.addElement(item);
   }

   public Item get(int index) {
      Object element = this.items.elementAt(index);
      return (Item)element;
   }

   public int size() {
      return this.items.size();
   }
}

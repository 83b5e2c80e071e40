/*
 * Orders any two objects by comparing their toString results.
 */
import java.util.Comparator;

class Compare implements Comparator
{
   public int compare(Object o1, Object o2)  
   {
      return o1.toString().compareTo(o2.toString());  
   }
}

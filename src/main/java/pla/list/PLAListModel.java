/*
 * Holds a sorted list of NodeThing values for a Swing list and offers lookups by exact name and by
 * prefix completion. setData replaces the contents, sorts them by their natural order and notifies
 * listeners of the removal and then of the addition. Both searches walk forward from a start index
 * and return the absolute index of the first hit, or -1.
 */
package pla.list;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.ListIterator;

import javax.swing.AbstractListModel;

import pla.data.NodeThing;

public class PLAListModel extends AbstractListModel {
    /**
     * Replaced wholesale by setData with a new ArrayList, so later changes to the caller's list do
     * not reach the model.
     */
    private List<NodeThing> data = new ArrayList<NodeThing>();

    public void setData(List<? extends NodeThing> things) {
        // Taken before clearing so the removal event covers the old range; an empty model fires no
        // removal, since its range would be 0..-1.
        int oldLastIndex = getSize() - 1;
        data.clear();
        if (oldLastIndex >= 0) {
            fireIntervalRemoved(this, 0, oldLastIndex);
        }
        if (things == null) {
            data = new ArrayList<NodeThing>();
        } else {
            data = new ArrayList<NodeThing>(things);
        }
        Collections.sort(data);
        if (getSize() > 0) {
            fireIntervalAdded(this, 0, getSize() - 1);
        }
    }

    /**
     * A start outside 0..size gives -1, while a start equal to size is accepted and finds nothing.
     * With caseSensitive false, a match that ignores case counts; otherwise only an exact equals
     * match does.
     */
    public int indexOfName(String name, boolean caseSensitive, int startIndex) {
        if (startIndex < 0 || startIndex > data.size()) {
            return -1;
        }
        ListIterator<NodeThing> it = data.listIterator(startIndex);
        while (it.hasNext()) {
            String elementName = it.next().toString();
            if (!caseSensitive && elementName.equalsIgnoreCase(name)) {
                return startIndex;
            } else if (elementName.equals(name)) {
                return startIndex;
            }
            // startIndex doubles as the running position, so the returned value is an absolute
            // index into the list.
            startIndex++;
        }

        return -1;
    }

    public int indexOfCompletion(String search, int startIndex) {
        if (search == null || search.equals(""))
            return -1;

        // The start is not range-checked here, so listIterator throws IndexOutOfBoundsException
        // for a start below 0 or above size.
        ListIterator<NodeThing> it = data.listIterator(startIndex);
        while (it.hasNext()) {
            String elementName = it.next().toString();
            // Splitting on parentheses and colons lets the search match any part of a name,
            // ignoring case: "foo (bar:baz)" gives the tokens "foo ", "bar" and "baz", so the
            // search "ba" matches.
            String tokens[] = elementName.split("[\\(:\\)]");
            for (String token : tokens) {
                if (token.toLowerCase().startsWith(search.toLowerCase())) {
                    return startIndex;
                }
            }
            startIndex++;
        }
        return -1;
    }

    public int getSize() {
        return data.size();
    }

    public Object getElementAt(int index) {
        return data.get(index);
    }
}

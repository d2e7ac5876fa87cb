/*
 * Contract to read a list of names and to replace it with an ArrayList.
 */
package com.drabenex.xmediator.core.infrastructure.repositories;

import java.util.ArrayList;
import java.util.List;

public interface SavedNameStore {

    List<String> getSavedNames();

    void setSavedNames(ArrayList<String> names);
}

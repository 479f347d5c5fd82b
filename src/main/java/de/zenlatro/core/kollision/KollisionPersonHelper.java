/*
 * Turns server query results into exchange persons by reading the NAME, VORNAME and RECHTSFORM
 * data fields of each object. The input order is kept, and an empty input gives an empty list.
 */
package de.zenlatro.core.kollision;

import persistent.IObjectInfo;
import persistent.QPtPerson;

import java.util.ArrayList;
import java.util.List;

public class KollisionPersonHelper {
    public static List<KollisionData.Person> GetPersonList(List<IObjectInfo> object_list) {
        List<KollisionData.Person> person_list = new ArrayList<>();
        for (IObjectInfo info : object_list)
            person_list.add(new KollisionData.Person(info.GetDatenString(QPtPerson.NAME), info.GetDatenString(QPtPerson.VORNAME), info.GetDatenString(QPtPerson.RECHTSFORM)));
        return person_list;
    }
}

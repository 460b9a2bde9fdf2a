/*
 * Swaps in a base class at weave time: each of four marker annotations makes the classes that
 * carry it extend the activity class with the same simple name.
 */
package pt.sapo.mobile.android.sapokit.aspect;

import org.aspectj.internal.lang.annotation.ajcDeclareParents;
import org.aspectj.lang.annotation.Aspect;

@Aspect
public class SapoActivityInsertion {
	
	/**
	 * The empty method exists only to hold the annotation.
	 */
	@ajcDeclareParents(isExtends = true, parentTypes = "pt.sapo.mobile.android.sapokit.activity.SapoActivity", targetTypePattern = "(@pt.sapo.mobile.android.sapokit.annotation.SapoActivity *)")
	void declareParents1() {
	}
	
	/**
	 * Annotation and parent share a simple name but live in different packages, so both names are
	 * written out in full.
	 */
	@ajcDeclareParents(isExtends = true, parentTypes = "pt.sapo.mobile.android.sapokit.activity.SapoAppCompatActivity", targetTypePattern = "(@pt.sapo.mobile.android.sapokit.annotation.SapoAppCompatActivity *)")
	void declareParents2() {
	}
	
	@ajcDeclareParents(isExtends = true, parentTypes = "pt.sapo.mobile.android.sapokit.activity.SapoListActivity", targetTypePattern = "(@pt.sapo.mobile.android.sapokit.annotation.SapoListActivity *)")
	void declareParents3() {
	}
	
	@ajcDeclareParents(isExtends = true, parentTypes = "pt.sapo.mobile.android.sapokit.activity.SapoFragmentActivity", targetTypePattern = "(@pt.sapo.mobile.android.sapokit.annotation.SapoFragmentActivity *)")
	void declareParents4() {
	}

}

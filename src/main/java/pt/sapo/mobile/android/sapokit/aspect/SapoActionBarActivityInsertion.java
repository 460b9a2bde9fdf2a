/*
 * Makes every class annotated @SapoActionBarFragmentActivity extend SapoActionBarFragmentActivity
 * when the aspect is woven.
 */
package pt.sapo.mobile.android.sapokit.aspect;

import org.aspectj.internal.lang.annotation.ajcDeclareParents;
import org.aspectj.lang.annotation.Aspect;

@Aspect
public class SapoActionBarActivityInsertion {
	
	/**
	 * With isExtends true, the matched types gain the named class as superclass, not as an
	 * interface.
	 */
	@ajcDeclareParents(isExtends = true, parentTypes = "pt.sapo.mobile.android.sapokit.activity.SapoActionBarFragmentActivity", targetTypePattern = "(@pt.sapo.mobile.android.sapokit.annotation.SapoActionBarFragmentActivity *)")
	void declareParents1() {
	}

}

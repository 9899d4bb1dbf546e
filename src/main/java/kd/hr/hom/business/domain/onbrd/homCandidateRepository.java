/*
 * Eager singleton HRBaseServiceHelper bound to entity hom_candidate_c; the private constructor
 * leaves getInstance as the only way to obtain it.
 */
package kd.hr.hom.business.domain.onbrd;

import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 候选人
 *
  */
public class homCandidateRepository extends HRBaseServiceHelper{

	private static final homCandidateRepository INSTANCE = new homCandidateRepository("hom_candidate_c");

	public static homCandidateRepository getInstance() {
		return INSTANCE;
	}

	private homCandidateRepository(String entityName) {
		super(entityName);
	}
}

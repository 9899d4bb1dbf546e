/*
 * Names of the candidate entities whose row id is the candidate id itself. They have no candidate
 * field, so the candidate readers and deleters filter them on id instead of on candidate.
 */
package kd.hr.hom.common.constant;

import com.google.common.collect.ImmutableSet;

import java.util.Set;

/**
 * 实体常量
 */
public class BaseEntityConstants {

    /**
     * 以候选人ID作为数据ID的实体: the candidate itself and its collect page
     */
    public static final Set<String> ENTITY_NUMBER_SET = ImmutableSet.of("hcf_candidate", "hom_candidate_c");

    private BaseEntityConstants() {
    }
}

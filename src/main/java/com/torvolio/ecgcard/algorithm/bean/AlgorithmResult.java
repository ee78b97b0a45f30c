package com.torvolio.ecgcard.algorithm.bean;

/**
 * details: 心电全分析结果，由本地算法库 fullanalyse 生成
 */

public class AlgorithmResult {
}

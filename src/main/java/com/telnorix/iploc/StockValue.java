/*
 * Values a stock by discounted free cash flow to the firm. newStock fetches one tab-separated line
 * of baseline figures with an HTTP POST, parses its twenty fields into a StockValue and leaves
 * companyWaccPerc at zero. getIntrinsicValue and getCashEntry each work out the weighted average
 * cost of capital from the cost-of-capital inputs and write it into companyWaccPerc. They then
 * project revenue-driven cash flows for excessReturnPeriod years, add a terminal value, and
 * subtract debt, preferred stock and short-term items to reach a per-share value. getCashEntry
 * also rounds every step to cents and returns the whole table as a CashEntry of CashFlow rows.
 * getCompanyWaccPerc shows the computed rate only after one of these two methods has run.
 */
package com.telnorix.iploc;

import com.telnorix.util.StringHelper;
import com.telnorix.web.UrlSubmission;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.net.URL;

/**
 * Holds the inputs read by newStock plus the derived WACC. The two valuation methods read every
 * input field but write only companyWaccPerc, so calling them again on unchanged inputs gives the
 * same results.
 */
public class StockValue implements Serializable {
	/**
	 * Form endpoint that newStock posts to; only the first line of its response is read.
	 */
	public static final String TARGET = "http://www.valuepro.net/cgi-v/download.pl";

	/**
	 * Result of getCashEntry: the year-by-year table plus the totals that lead from discounted
	 * cash flows to equity value. As a non-static inner class it can only be created through a
	 * StockValue instance and keeps a reference to it, so serializing an entry also writes out
	 * that StockValue.
	 */
	public class CashEntry implements Serializable {
		/**
		 * getCashEntry fills this with excessReturnPeriod + 2 rows: the base year, the projected
		 * years, then the terminal row.
		 */
		protected CashFlow[] flow;
		/**
		 * Sum of the discounted yearly cash flows, rounded to cents.
		 */
		protected float discountedExcess;
		/**
		 * Discounted cash flows plus discounted terminal value plus short-term assets.
		 */
		protected float totalValue;
		/**
		 * getCashEntry stores the discounted terminal value here.
		 */
		protected float residualValue;
		protected float debt;
		protected float shortTermAssets;
		protected float preferredStock;
		protected float shortTermLiabs;
		/**
		 * totalValue less debt, preferred stock and short-term liabilities.
		 */
		protected float equity;
		/**
		 * Equity divided by shares outstanding, rounded to cents.
		 */
		protected float intrinsicValue;

		public CashEntry() {
		}

		public CashEntry(CashFlow flow[], float discountedExcess,
				float totalValue, float residualValue, float debt,
				float shortTermAssets, float preferredStock,
				float shortTermLiabs, float equity, float intrinsicValue) {
			setFlow(flow);
			setDiscountedExcess(discountedExcess);
			setTotalValue(totalValue);
			setResidualValue(residualValue);
			setDebt(debt);
			setShortTermAssets(shortTermAssets);
			setPreferredStock(preferredStock);
			setShortTermLiabs(shortTermLiabs);
			setEquity(equity);
			setIntrinsicValue(intrinsicValue);
		}

		public CashFlow[] getFlow() {
			return flow;
		}

		public void setFlow(CashFlow[] flow) {
			this.flow = flow;
		}

		public float getDiscountedExcess() {
			return discountedExcess;
		}

		public void setDiscountedExcess(float discountedExcess) {
			this.discountedExcess = discountedExcess;
		}

		public float getTotalValue() {
			return totalValue;
		}

		public void setTotalValue(float totalValue) {
			this.totalValue = totalValue;
		}

		public float getResidualValue() {
			return residualValue;
		}

		public void setResidualValue(float residualValue) {
			this.residualValue = residualValue;
		}

		public float getDebt() {
			return debt;
		}

		public void setDebt(float debt) {
			this.debt = debt;
		}

		public float getShortTermAssets() {
			return shortTermAssets;
		}

		public void setShortTermAssets(float shortTermAssets) {
			this.shortTermAssets = shortTermAssets;
		}

		public float getPreferredStock() {
			return preferredStock;
		}

		public void setPreferredStock(float preferredStock) {
			this.preferredStock = preferredStock;
		}

		public float getShortTermLiabs() {
			return shortTermLiabs;
		}

		public void setShortTermLiabs(float shortTermLiabs) {
			this.shortTermLiabs = shortTermLiabs;
		}

		public float getEquity() {
			return equity;
		}

		public void setEquity(float equity) {
			this.equity = equity;
		}

		public float getIntrinsicValue() {
			return intrinsicValue;
		}

		public void setIntrinsicValue(float intrinsicValue) {
			this.intrinsicValue = intrinsicValue;
		}

		/**
		 * Writes each element with a leading comma and its index, using CashFlow.toString. flow
		 * must be non-null: the no-arg constructor leaves it null, and flow.length would then
		 * throw NullPointerException.
		 */
		public String getFlowAsString() {
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < flow.length; i++) {
				sb.append(",flow[").append(i).append("]=").append(flow[i]);
			}
			return sb.toString();
		}

		@Override
		public String toString() {
			StringBuffer sb = new StringBuffer();
			// The superclass is Object, so super.toString() gives the class-name@hash form ahead
			// of the field list.
			sb.append(super.toString()).append(",flow=").append(
					getFlowAsString());

			sb.append(",discountedExcess=").append(discountedExcess).append(
					",totalValue=").append(totalValue).append(",residualValue=")
					.append(residualValue).append(",debt=").append(debt)
					.append(",shortTermAssets=").append(shortTermAssets)
					.append(",preferredStock=").append(preferredStock).append(
							",shortTermLiabs=").append(shortTermLiabs).append(
							",equity=").append(equity).append(",intrinsicValue=")
					.append(intrinsicValue);
			return sb.toString();
		}
	}

	/**
	 * One row of the table that getCashEntry builds. Projected rows carry every field. The base
	 * row (period 0) carries only revenues. In the terminal row, fcff and discountedFcff hold the
	 * undiscounted and discounted terminal value, and the other amounts are zero. Like CashEntry,
	 * it is a non-static inner class that references its StockValue.
	 */
	public class CashFlow implements Serializable {
		protected int period;
		protected float revenues;
		protected float nop;
		protected float adjTaxes;
		protected float nopat;
		protected float investment;
		/**
		 * getCashEntry stores here the amount derived from depreciationRate.
		 */
		protected float depreciation;
		/**
		 * Investment minus depreciation for the period.
		 */
		protected float changeInInvestment;
		/**
		 * workingCapitalPerc percent of the revenue increase over the previous period.
		 */
		protected float changeInWorkingCapital;
		protected float fcff;
		/**
		 * 1 / (1 + wacc/100)^period, rounded to cents.
		 */
		protected float discountedFactor;
		protected float discountedFcff;
		/**
		 * Running total of discountedFcff from period 1 through this period.
		 */
		protected float fcffSum;

		public CashFlow() {
		}

		public CashFlow(int period, float revenues, float nop, float adjTaxes,
				float nopat, float investment, float depreciation,
				float changeInInvestment, float changeInWorkingCapital,
				float fcff, float discountedFactor, float discountedFcff,
				float fcffSum) {
			setPeriod(period);
			setRevenues(revenues);
			setNop(nop);
			setAdjTaxes(adjTaxes);
			setNopat(nopat);
			setInvestment(investment);
			setDepreciation(depreciation);
			setChangeInInvestment(changeInInvestment);
			setChangeInWorkingCapital(changeInWorkingCapital);
			setFcff(fcff);
			setDiscountedFactor(discountedFactor);
			setDiscountedFcff(discountedFcff);
			setFcffSum(fcffSum);
		}

		public int getPeriod() {
			return period;
		}

		public void setPeriod(int period) {
			this.period = period;
		}

		public float getRevenues() {
			return revenues;
		}

		public void setRevenues(float revenues) {
			this.revenues = revenues;
		}

		public float getNop() {
			return nop;
		}

		public void setNop(float nop) {
			this.nop = nop;
		}

		public float getAdjTaxes() {
			return adjTaxes;
		}

		public void setAdjTaxes(float adjTaxes) {
			this.adjTaxes = adjTaxes;
		}

		public float getNopat() {
			return nopat;
		}

		public void setNopat(float nopat) {
			this.nopat = nopat;
		}

		public float getInvestment() {
			return investment;
		}

		public void setInvestment(float investment) {
			this.investment = investment;
		}

		public float getDepreciation() {
			return depreciation;
		}

		public void setDepreciation(float depreciation) {
			this.depreciation = depreciation;
		}

		public float getChangeInInvestment() {
			return changeInInvestment;
		}

		public void setChangeInInvestment(float changeInInvestment) {
			this.changeInInvestment = changeInInvestment;
		}

		public float getChangeInWorkingCapital() {
			return changeInWorkingCapital;
		}

		public void setChangeInWorkingCapital(float changeInWorkingCapital) {
			this.changeInWorkingCapital = changeInWorkingCapital;
		}

		public float getFcff() {
			return fcff;
		}

		public void setFcff(float fcff) {
			this.fcff = fcff;
		}

		public float getDiscountedFactor() {
			return discountedFactor;
		}

		public void setDiscountedFactor(float discountedFactor) {
			this.discountedFactor = discountedFactor;
		}

		public float getDiscountedFcff() {
			return discountedFcff;
		}

		public void setDiscountedFcff(float discountedFcff) {
			this.discountedFcff = discountedFcff;
		}

		public float getFcffSum() {
			return fcffSum;
		}

		public void setFcffSum(float fcffSum) {
			this.fcffSum = fcffSum;
		}

		@Override
		public String toString() {
			StringBuffer sb = new StringBuffer();
			sb.append(super.toString()).append(",period=").append(period)

			.append(",revenues=").append(revenues).append(",nop=").append(nop)
					.append(",adjTaxes=").append(adjTaxes).append(",nopat=")
					.append(nopat).append(",investment=").append(investment)

					.append(",depreciation=").append(depreciation).append(
							",changeInInvestment=").append(changeInInvestment)

					.append(",changeInWorkingCapital=").append(
							changeInWorkingCapital).append(",fcff=").append(fcff)
					.append(",discountedFactor=").append(discountedFactor)

					.append(",discountedFcff=").append(discountedFcff).append(
							",fcffSum=").append(fcffSum);
			return sb.toString();
		}
	}

	protected String symbol;
	/**
	 * Number of projected years. The loops run for periods 1 to excessReturnPeriod, so 0 skips
	 * them and leaves only short-term items, debt and preferred stock in the value.
	 */
	protected int excessReturnPeriod;

	/**
	 * Base-year revenue; the projected years grow it by compounding revenueGrowthRate.
	 */
	protected float revenues;
	/**
	 * A percentage, like nopm, taxRate and the other Rate and Perc fields: the valuation divides
	 * it by 100, so 10 means 10%.
	 */
	protected float revenueGrowthRate;
	/**
	 * Net operating profit margin in percent, exposed through get/setNetOperProfitMarginPerc.
	 */
	protected float nopm;

	protected float taxRate;
	protected float stockPrice;
	/**
	 * Divisor of the per-share value, and a factor of market capitalisation (stockPrice *
	 * outstandingShares) in the WACC weights. Float division by zero gives infinity or NaN rather
	 * than an exception.
	 */
	protected float outstandingShares;
	protected float tenYearsTreasuryYieldPerc;
	protected float bondSpreadTreasuryPerc;
	protected float preferredStockYieldPerc;
	protected float depreciationRate;
	protected float investmentRate;
	protected float workingCapitalPerc;
	protected float shortTermAssets;
	protected float shortTermLiabs;
	protected float equityRiskPremiumPerc;
	protected float companyBeta;

	/**
	 * Debt, preferred stock and market capitalisation make up the WACC weights, and the first two
	 * are also subtracted from total value.
	 */
	protected float valueDebtOut;
	protected float valuePreferredStockOut;
	/**
	 * Zero after newStock. Every getIntrinsicValue or getCashEntry call overwrites it with the
	 * unrounded WACC, which toString prints as is, while getCompanyWaccPerc rounds it to cents.
	 */
	protected float companyWaccPerc;

	public StockValue() {
	}

	/**
	 * Each parameter goes to its setter in declaration order; netOperProfitMarginPerc goes into
	 * nopm. newStock passes response tokens by position, so reordering parameters changes which
	 * token fills which field.
	 */
	public StockValue(String symbol, int excessReturnPeriod, float revenues,
			float revenueGrowthRate, float netOperProfitMarginPerc,
			float taxRate, float stockPrice, float outstandingShares,
			float tenYearsTreasuryYieldPerc, float bondSpreadTreasuryPerc,
			float preferredStockYieldPerc, float depreciationRate,
			float investmentRate, float workingCapitalPerc,
			float shortTermAssets, float shortTermLiabs,
			float equityRiskPremiumPerc, float companyBeta, float valueDebtOut,
			float valuePreferredStockOut, float companyWaccPerc) {
		setSymbol(symbol);
		setExcessReturnPeriod(excessReturnPeriod);
		setRevenues(revenues);
		setRevenueGrowthRate(revenueGrowthRate);
		setNetOperProfitMarginPerc(netOperProfitMarginPerc);
		setTaxRate(taxRate);
		setStockPrice(stockPrice);
		setOutstandingShares(outstandingShares);
		setTenYearsTreasuryYieldPerc(tenYearsTreasuryYieldPerc);
		setBondSpreadTreasuryPerc(bondSpreadTreasuryPerc);
		setPreferredStockYieldPerc(preferredStockYieldPerc);
		setDepreciationRate(depreciationRate);
		setInvestmentRate(investmentRate);
		setWorkingCapitalPerc(workingCapitalPerc);
		setShortTermAssets(shortTermAssets);
		setShortTermLiabs(shortTermLiabs);
		setEquityRiskPremiumPerc(equityRiskPremiumPerc);
		setCompanyBeta(companyBeta);
		setValueDebtOut(valueDebtOut);
		setValuePreferredStockOut(valuePreferredStockOut);
		setCompanyWaccPerc(companyWaccPerc);
	}

	public String getSymbol() {
		return symbol;
	}

	public void setSymbol(String symbol) {
		this.symbol = symbol;
	}

	public int getExcessReturnPeriod() {
		return excessReturnPeriod;
	}

	public void setExcessReturnPeriod(int excessReturnPeriod) {
		this.excessReturnPeriod = excessReturnPeriod;
	}

	public float getRevenues() {
		return revenues;
	}

	public void setRevenues(float revenues) {
		this.revenues = revenues;
	}

	public float getRevenueGrowthRate() {
		return revenueGrowthRate;
	}

	public void setRevenueGrowthRate(float revenueGrowthRate) {
		this.revenueGrowthRate = revenueGrowthRate;
	}

	public float getNetOperProfitMarginPerc() {
		return nopm;
	}

	public void setNetOperProfitMarginPerc(float nopm) {
		this.nopm = nopm;
	}

	public float getTaxRate() {
		return taxRate;
	}

	public void setTaxRate(float taxRate) {
		this.taxRate = taxRate;
	}

	public float getStockPrice() {
		return stockPrice;
	}

	public void setStockPrice(float stockPrice) {
		this.stockPrice = stockPrice;
	}

	public float getOutstandingShares() {
		return outstandingShares;
	}

	public void setOutstandingShares(float outstandingShares) {
		this.outstandingShares = outstandingShares;
	}

	public float getTenYearsTreasuryYieldPerc() {
		return tenYearsTreasuryYieldPerc;
	}

	public void setTenYearsTreasuryYieldPerc(float tenYearsTreasuryYieldPerc) {
		this.tenYearsTreasuryYieldPerc = tenYearsTreasuryYieldPerc;
	}

	public float getBondSpreadTreasuryPerc() {
		return bondSpreadTreasuryPerc;
	}

	public void setBondSpreadTreasuryPerc(float bondSpreadTreasuryPerc) {
		this.bondSpreadTreasuryPerc = bondSpreadTreasuryPerc;
	}

	public float getPreferredStockYieldPerc() {
		return preferredStockYieldPerc;
	}

	public void setPreferredStockYieldPerc(float preferredStockYieldPerc) {
		this.preferredStockYieldPerc = preferredStockYieldPerc;
	}

	public float getDepreciationRate() {
		return depreciationRate;
	}

	public void setDepreciationRate(float depreciationRate) {
		this.depreciationRate = depreciationRate;
	}

	public float getInvestmentRate() {
		return investmentRate;
	}

	public void setInvestmentRate(float investmentRate) {
		this.investmentRate = investmentRate;
	}

	public float getWorkingCapitalPerc() {
		return workingCapitalPerc;
	}

	public void setWorkingCapitalPerc(float workingCapitalPerc) {
		this.workingCapitalPerc = workingCapitalPerc;
	}

	public float getShortTermAssets() {
		return shortTermAssets;
	}

	public void setShortTermAssets(float shortTermAssets) {
		this.shortTermAssets = shortTermAssets;
	}

	public float getShortTermLiabs() {
		return shortTermLiabs;
	}

	public void setShortTermLiabs(float shortTermLiabs) {
		this.shortTermLiabs = shortTermLiabs;
	}

	public float getEquityRiskPremiumPerc() {
		return equityRiskPremiumPerc;
	}

	public void setEquityRiskPremiumPerc(float equityRiskPremiumPerc) {
		this.equityRiskPremiumPerc = equityRiskPremiumPerc;
	}

	public float getCompanyBeta() {
		return companyBeta;
	}

	public void setCompanyBeta(float companyBeta) {
		this.companyBeta = companyBeta;
	}

	public float getValueDebtOut() {
		return valueDebtOut;
	}

	public void setValueDebtOut(float valueDebtOut) {
		this.valueDebtOut = valueDebtOut;
	}

	public float getValuePreferredStockOut() {
		return valuePreferredStockOut;
	}

	public void setValuePreferredStockOut(float valuePreferredStockOut) {
		this.valuePreferredStockOut = valuePreferredStockOut;
	}

	/**
	 * For example, a stored 9.4237 is returned as 9.42.
	 */
	public float getCompanyWaccPerc() {
		return round(companyWaccPerc);
	}

	public void setCompanyWaccPerc(float companyWaccPerc) {
		this.companyWaccPerc = companyWaccPerc;
	}

	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append(super.toString()).append(",symbol=").append(symbol).append(
				",excessReturnPeriod=").append(excessReturnPeriod).append(
				",revenues=").append(revenues).append(",revenueGrowthRate=")
				.append(revenueGrowthRate).append(",nopm=").append(nopm)

				.append(",taxRate=").append(taxRate).append(",stockPrice=")
				.append(stockPrice).append(",outstandingShares=").append(
						outstandingShares).append(",tenYearsTreasuryYieldPerc=")
				.append(tenYearsTreasuryYieldPerc).append(
						",bondSpreadTreasuryPerc=").append(
						bondSpreadTreasuryPerc).append(
						",preferredStockYieldPerc=").append(
						preferredStockYieldPerc)

				.append(",depreciationRate=").append(depreciationRate).append(
						",investmentRate=").append(investmentRate).append(
						",workingCapitalPerc=").append(workingCapitalPerc)
				.append(",shortTermAssets=").append(shortTermAssets).append(
						",shortTermLiabs=").append(shortTermLiabs).append(
						",equityRiskPremiumPerc=").append(equityRiskPremiumPerc)
				.append(",companyBeta=").append(companyBeta).append(
						",valueDebtOut=").append(valueDebtOut).append(
						",valuePreferredStockOut=").append(
						valuePreferredStockOut).append(",companyWaccPerc=")
				.append(companyWaccPerc);

		return sb.toString();
	}

	/**
	 * Discounted cash flow value per share; also stores the computed WACC in
	 * companyWaccPerc.
	 */
	public float getIntrinsicValue() {
		// Cost of equity is the treasury yield plus beta times the equity risk premium, all in
		// percent: 4 + 1.2 * 5 = 10.
		float costOfEquity = tenYearsTreasuryYieldPerc + companyBeta
				* equityRiskPremiumPerc;
		// Pre-tax cost of debt is the treasury yield plus the bond spread, e.g. 4 + 2 = 6.
		float costOfLiability = tenYearsTreasuryYieldPerc
				+ bondSpreadTreasuryPerc;
		float costOfPreferredStock = preferredStockYieldPerc;
		// After-tax cost of debt: with taxRate 30, 6 * 0.7 = 4.2.
		float taxedCostOfLiability = costOfLiability * (1 - (taxRate / 100));

		// Each cost is weighted by its share of debt + preferred stock + market capitalisation.
		// With debt 100, no preferred stock, price 10 and 90 shares, the total is 1000, so WACC =
		// 4.2 * 0.1 + 10 * 0.9 = 9.42. If all three are zero, every weight is 0/0 and the result
		// is NaN.
		float wacc1 = taxedCostOfLiability
				* (valueDebtOut / (valueDebtOut + valuePreferredStockOut + stockPrice
						* outstandingShares)) + costOfPreferredStock
				* (valuePreferredStockOut / (valueDebtOut + valuePreferredStockOut
						+ stockPrice * outstandingShares)) + costOfEquity
				* ((stockPrice * outstandingShares) / (valueDebtOut
						+ valuePreferredStockOut + stockPrice * outstandingShares));

		// Stored before the loop because the discount factor and terminal value below read the
		// field, not the local.
		companyWaccPerc = wacc1;
		// After the loop these hold the last year's values. The terminal step uses nopat1 and
		// discountFactor from the final year, and both stay 0 when excessReturnPeriod is below 1.
		float fcff1 = 0;
		float fcffTerminal = 0;
		float discountedFcffTerminal = 0;
		float discountFactor = 0;
		float discountedFcff1 = 0;
		float fcffSum = 0;
		float nopat1 = 0;

		for (int i = 1; i <= excessReturnPeriod; i++) {
			// Revenue compounds from the base year: revenues 100 and growth 10 give 110 at i = 1
			// and 121 at i = 2.
			float revenue1 = (float) (revenues * Math.pow(
					(1 + (revenueGrowthRate / 100)), (i)));

			// Operating profit at margin nopm, then taxed at taxRate: 121 at 15% gives 18.15, and
			// 30% tax leaves a NOPAT of 12.705.
			float nop1 = revenue1 * (nopm / 100);

			float adjTaxes1 = nop1 * (taxRate / 100);

			nopat1 = nop1 - adjTaxes1;
			// Net investment is investmentRate percent of revenue minus depreciationRate percent
			// of revenue, both taken on the same year's revenue.
			float investment1 = (investmentRate / 100) * revenue1; 
			float employed1 = (depreciationRate / 100) * revenue1;

			// The working capital change applies only to the revenue increase over the prior year:
			// at 20%, (121 - 110) * 0.2 = 2.2.
			float changeInWorkingCapital1 = (float) ((workingCapitalPerc / 100) * (revenue1 - revenues * Math.pow(
					(1 + (revenueGrowthRate / 100)), i - 1)));

			// Free cash flow to the firm is NOPAT minus net investment minus the working capital
			// change.
			fcff1 = nopat1 - (investment1 - employed1) - changeInWorkingCapital1;

			// Discounts by the WACC compounded over i years: at 10%, i = 2 gives 1 / 1.21, about
			// 0.826.
			discountFactor = (float) (1 / Math.pow((1 + (companyWaccPerc / 100)),
					i));

			discountedFcff1 = fcff1 * discountFactor;

			fcffSum = fcffSum + discountedFcff1;

		}

		// The terminal value treats the final year's NOPAT as a perpetuity at the WACC, e.g.
		// 12.705 / 0.10 = 127.05, and is then discounted with the final year's factor. A zero WACC
		// makes this float division infinite or NaN instead of throwing.
		fcffTerminal = (nopat1 / (companyWaccPerc / 100));
		discountedFcffTerminal = fcffTerminal * discountFactor;
		// Discounted flows plus terminal value plus short-term assets, less debt, preferred stock
		// and short-term liabilities, divided by shares.
		float intrinsicValue = ((fcffSum + discountedFcffTerminal + shortTermAssets) - (valueDebtOut
				+ valuePreferredStockOut + shortTermLiabs))
				/ outstandingShares;

		// A negative value is reported as zero.
		if (intrinsicValue < 0)
			intrinsicValue = 0;

		return round(intrinsicValue);
	}

	/**
	 * Uppercases the symbol, posts it as a form request and parses the first response line. Throws
	 * IOException when there is no line or when the tab split does not give exactly 20 fields. A
	 * non-numeric field surfaces as the unchecked NumberFormatException from the parsers, and a
	 * null symbol throws NullPointerException at once.
	 */
	public static StockValue newStock(String symbol) throws IOException {
		symbol = symbol.toUpperCase();
		UrlSubmission submission = new UrlSubmission(new URL(
				StockValue.TARGET));
		// The filename field carries the uppercased symbol with a .txt suffix.
		submission.addParam("download", "Download Baseline Data");
		submission.addParam("filename", symbol + ".txt");
		submission.addProperty("accept-language", "en-us");
		submission.addProperty("connection", "Keep-Alive");
		submission
				.addProperty(
						"accept",
						"image/gif, image/x-xbitmap, image/jpeg, image/pjpeg, application/vnd.ms-excel, application/vnd.ms-powerpoint, application/msword, */*");
		submission.addProperty("accept-encoding", "gzip, deflate");
		submission.addProperty("user-agent",
				"Mozilla/4.0 (compatible; MSIE 6.0b; Windows NT 5.0)");
		submission.setMethod("POST");
		// The stream from submit() is read as text in the platform default charset, since no
		// charset is given.
		BufferedReader reader = new BufferedReader(new InputStreamReader(submission.submit()));
		String line = reader.readLine();
		if (line == null) {
			throw new IOException(symbol + " not found");
		}
		String[] tokens = StringHelper.split(line, "\t");
		// The count must match the constructor's twenty data parameters: token 0 is the symbol,
		// token 1 the period, and tokens 2 to 19 the float inputs in constructor order.
		if (tokens.length != 20) {
			throw new IOException("Insufficent tokens [" + tokens.length + "] "
					+ line);
		}
		reader.close();
		// Tokens 2, 14 and 15 (revenues, short-term assets and short-term liabilities) are parsed
		// as double and narrowed to float. The WACC argument is 0 until a valuation runs.
		return new StockValue(tokens[0], Integer.parseInt(tokens[1]),
				new Double(tokens[2]).floatValue(), new Float(tokens[3])
						.floatValue(), new Float(tokens[4]).floatValue(),
				new Float(tokens[5]).floatValue(), new Float(tokens[6])
						.floatValue(), new Float(tokens[7]).floatValue(),
				new Float(tokens[8]).floatValue(), new Float(tokens[9])
						.floatValue(), new Float(tokens[10]).floatValue(),
				new Float(tokens[11]).floatValue(), new Float(tokens[12])
						.floatValue(), new Float(tokens[13]).floatValue(),
				new Double(tokens[14]).floatValue(), new Double(tokens[15])
						.floatValue(), new Float(tokens[16]).floatValue(),
				new Float(tokens[17]).floatValue(), new Float(tokens[18])
						.floatValue(), new Float(tokens[19]).floatValue(),
				0.0f);
	}

	/**
	 * Repeats the getIntrinsicValue computation, including the write to companyWaccPerc, but
	 * rounds each intermediate to cents and records every year as a CashFlow row. Because of that
	 * rounding its figures can differ slightly from getIntrinsicValue; for example, a discount
	 * factor of 0.826 becomes 0.83.
	 */
	public CashEntry getCashEntry()
    {
        float costOfEquity = tenYearsTreasuryYieldPerc + companyBeta * equityRiskPremiumPerc;
        float costOfLiability = tenYearsTreasuryYieldPerc + bondSpreadTreasuryPerc;
        float costOfPreferredStock = preferredStockYieldPerc;
        float taxedCostOfLiability = costOfLiability * (1 - taxRate / 100);
        float wacc1 = taxedCostOfLiability * (valueDebtOut / (valueDebtOut + valuePreferredStockOut + stockPrice * outstandingShares)) + costOfPreferredStock * (valuePreferredStockOut / (valueDebtOut + valuePreferredStockOut + stockPrice * outstandingShares)) + costOfEquity * ((stockPrice * outstandingShares) / (valueDebtOut + valuePreferredStockOut + stockPrice * outstandingShares));
        companyWaccPerc = wacc1;
        float fcff1 = 0.0f;
        float fcffTerminal = 0.0f;
        float discountedFcffTerminal = 0.0f;
        float discountFactor = 0.0f;
        float discountedFcff1 = 0.0f;
        float fcffSum = 0.0f;
        float nopat1 = 0.0f;
        
        // slot 0 holds the base year, then one slot per period, the last slot the terminal value
        CashFlow[] flow = new CashFlow[excessReturnPeriod + 2];
        // Base-year row: only period and revenues are set.
        flow[0] = new CashFlow(0, revenues, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
        for(int i = 1; i <= excessReturnPeriod; i++)
        {
            // Math.pow returns double, so this call takes the double overload of round.
            float revenue1 = round(revenues * Math.pow((1 + revenueGrowthRate / 100), i));
            float nop1 = round(revenue1 * (nopm / 100));
            float adjTaxes1 = round(nop1 * (taxRate / 100));
            nopat1 = round(nop1 - adjTaxes1);
            float investment1 = round((investmentRate / 100) * revenue1); 
            float employed1 = round((depreciationRate / 100) * revenue1); 
            // Net investment is kept as its own value so that the row can show it.
            float changeInInvestment = round(investment1 - employed1); 
            float changeInWorkingCapital1 = round((workingCapitalPerc / 100) * (revenue1 - revenues * Math.pow((1 + revenueGrowthRate / 100), i-1)));
            fcff1 = round(nopat1 - changeInInvestment - changeInWorkingCapital1);
            // Rounded to cents, so 1/1.21 is stored as 0.83, and the discounted flow is computed
            // from that.
            discountFactor =  round(1.0 / Math.pow((1 + companyWaccPerc / 100), i));
            discountedFcff1 = round(fcff1 * discountFactor);
            // fcffSum adds the already-rounded discounted flows and is not rounded itself; each
            // row records the running total up to that year.
            fcffSum = fcffSum + discountedFcff1;
            flow[i] = new CashFlow(i, revenue1, nop1, adjTaxes1, nopat1, investment1,
                                   employed1, changeInInvestment, changeInWorkingCapital1,
                                   fcff1, discountFactor, discountedFcff1, fcffSum);
        }
        
        // Reuses the last iteration's nopat1 and discountFactor. With excessReturnPeriod 0 both
        // are 0, the terminal value is 0 when the WACC is nonzero, and the terminal row lands in
        // slot 1.
        fcffTerminal = round(nopat1 / (companyWaccPerc / 100));
        discountedFcffTerminal = round(fcffTerminal * discountFactor);
        flow[excessReturnPeriod + 1] = new CashFlow(excessReturnPeriod + 1, 0, 0, 0, 0, 0, 0, 0, 0, fcffTerminal, 0, discountedFcffTerminal, 0);
        
        float intrinsicValue = round(((fcffSum + discountedFcffTerminal + shortTermAssets) - (valueDebtOut + valuePreferredStockOut + shortTermLiabs)) / outstandingShares);
        if (intrinsicValue < 0)
        {
            intrinsicValue = 0;
        }
        // totalValue and equity are rebuilt from the same sums used for the per-share figure
        // above.
        float totalValue = round(fcffSum + discountedFcffTerminal + shortTermAssets);
        float equity = round(totalValue - valueDebtOut - valuePreferredStockOut - shortTermLiabs);
        // Arguments follow the CashEntry constructor order: residualValue receives the discounted
        // terminal value, and the stored intrinsicValue is equity per share rounded to cents.
        return new CashEntry(flow, round(fcffSum), totalValue,
                             discountedFcffTerminal, valueDebtOut, shortTermAssets,
                             valuePreferredStockOut, shortTermLiabs, equity, round(equity / outstandingShares));
    }
	
	/**
	 * Rounds to two decimals, with halves rounded upward by Math.round: 3.14159 becomes 314.159,
	 * then 314, then 3.14. This float overload goes through int, so results above about 21.4
	 * million in magnitude saturate at the int limits.
	 */
	protected static float round(float f) {
		return Math.round(f * 100) / 100f;
	}

	/**
	 * Double overload, chosen for expressions containing Math.pow results. It rounds through long,
	 * so it covers larger magnitudes, and then divides by 100f to give a float.
	 */
	protected static float round(double f) {
		return Math.round(f * 100) / 100f;
	}
	
	/**
	 * args[0] is the symbol. getIntrinsicValue runs before getCompanyWaccPerc, so the printed WACC
	 * is the computed one rather than 0.
	 */
	public static void main(String[] args) throws Exception {
		StockValue sv = StockValue.newStock(args[0]);
		System.out.println(sv);
		System.out.println("Intrinsic value " + sv.getIntrinsicValue());
		System.out.println("Wacc " + sv.getCompanyWaccPerc());
		System.out.println("CashEntry " + sv.getCashEntry());
	}
	
}

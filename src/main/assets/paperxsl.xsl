<?xml version="1.0" encoding="UTF-8"?>
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
<xsl:output method="html" encoding="UTF-8"/>
<xsl:template match="/paper">
<div class="paper">
<xsl:for-each select="question">
<div class="question" data-qid="{pkId}" data-seq="{seqLevel}" data-calculated="{calculated}">
<p class="content"><xsl:value-of select="content"/></p>
<p class="description"><xsl:value-of select="description"/></p>
<p class="tip"><xsl:value-of select="contenttip"/></p>
<xsl:for-each select="options/option">
<label><input type="radio" name="{../../pkId}" value="{@value}" onclick="choose(this)"/><xsl:value-of select="@content"/><xsl:if test="@rightAnswer"> (计算值：<xsl:value-of select="@rightAnswer"/>)</xsl:if></label><br/>
</xsl:for-each>
</div>
</xsl:for-each>
</div>
</xsl:template>
</xsl:stylesheet>

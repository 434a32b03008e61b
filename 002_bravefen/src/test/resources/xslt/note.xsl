<?xml version="1.0" encoding="UTF-8"?>
<!-- Turns a small clinical note into XHTML, for the XML to TIFF conversion test. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
    <xsl:output method="html"/>
    <xsl:template match="/note">
        <html><body><h1><xsl:value-of select="patient"/></h1><p><xsl:value-of select="text"/></p></body></html>
    </xsl:template>
</xsl:stylesheet>
